/*
 * Computes a file's SHA-256 off the main thread and answers through the CallResult on the
 * activity's UI thread. A success gives lowercase hex; any failure, such as a missing file, gives
 * code FAILED with the exception's message.
 */
package tasks;

import dev.bravolor.app.MainActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import results.CallResult;

/** 在工作线程上计算文件的 SHA-256，结果回到主线程答复。 */
public final class WorkerTask implements Runnable {

    public final String path;
    public final MainActivity activity;
    public final CallResult result;
    public final int mode;

    /** Mode 2, the one the bridge handler uses, hashes the file at path. */
    public WorkerTask(String path, MainActivity activity, CallResult result, int mode) {
        this.path = path;
        this.activity = activity;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = new FileInputStream(path)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop, and each pass feeds the
                // digest only the n bytes actually read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    digest.update(buffer, 0, n);
                }
            }
            // BigInteger drops leading zero bytes, so %064x pads back to the 64 digits of a
            // 32-byte digest. A digest starting with byte 0x00 would otherwise print only 62
            // digits.
            String hex = String.format("%064x", new BigInteger(1, digest.digest()));
            activity.runOnUiThread(() -> result.success(hex));
        } catch (Exception e) {
            // Reported as JsBridgeHandler reports its failures.
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            activity.runOnUiThread(() -> result.error("FAILED", message, null));
        }
    }
}
