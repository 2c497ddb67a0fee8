/*
 * Answers named method calls from the bridge channels and replies through CallResult, with
 * behaviour chosen by the mode given at construction. Mode 0 toggles the window's secure flag and
 * always reports not captured. Any other mode saves PNG bytes to the shared Pictures collection,
 * opens https links, checks and opens the unknown-source install permission, hands file hashing to
 * a background task and launches the package installer. In those modes every exception becomes a
 * FAILED error reply, while mode 0 lets exceptions escape. Unknown or null method names get
 * notImplemented.
 */
package app.bridge;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import calls.BridgeCall;

import dev.bravolor.app.MainActivity;

import handlers.CallHandler;

import java.io.File;

import results.CallResult;

import runtime.Checks;

import tasks.WorkerTask;

/** 原生方法调用的处理：模式 0 处理防截屏，其余模式处理相册保存、打开链接、安装包与文件校验。 */
public final class JsBridgeHandler implements CallHandler {

    public final MainActivity activity;
    public final int mode;

    /**
     * Mode 0 handles only secure-screen calls, and any other mode handles
     * the image, link, install and hashing methods.
     */
    public JsBridgeHandler(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onCall(BridgeCall call, CallResult result) {
        // Only mode 0 is special-cased; the value 1 passed by MainActivity, and any other value,
        // falls to default.
        switch (this.mode) {
            case 0: {
                String method = call.method;
                if (Checks.areEqual(method, "secure")) {
                    boolean secure = Checks.areEqual(call.arguments, true);
                    if (secure) {
                        // FLAG_SECURE: only an argument equal
                        // to true sets it, and anything else, including null, clears it.
                        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    result.success(null);
                } else if (Checks.areEqual(method, "isCaptured")) {
                    // Always false: no capture detection is done here.
                    result.success(Boolean.FALSE);
                } else {
                    result.notImplemented();
                }
                break;
            }
            default: {
                // Failures below throw rather than reply, so the catch at the end sends a single
                // FAILED reply. A wrongly typed argument, such as a string for bytes, surfaces
                // there as a ClassCastException.
                try {
                    String method = call.method;
                    if (method != null) {
                        switch (method) {
                            case "saveImage":
                                Object bytesArg = call.argument("bytes");
                                Checks.checkNotNull(bytesArg);
                                byte[] imageBytes = (byte[])bytesArg;
                                String baseName = (String)call.argument("name");
                                // Without a name the file is named from the current time, e.g.
                                // bravolor-12345, which becomes bravolor-12345.png once .png is
                                // appended below.
                                if (baseName == null) {
                                    baseName = "bravolor-" + System.currentTimeMillis();
                                }
                                // MediaStore's relative_path and is_pending columns exist only
                                // from Android 10 (API 29), so older systems get an UNSUPPORTED
                                // error asking the user to take a screenshot instead.
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                                    result.error("UNSUPPORTED", "系统版本较低，请截屏保存", null);
                                    break;
                                } else {
                                    ContentValues values = new ContentValues();
                                    values.put("_display_name", baseName + ".png");
                                    values.put("mime_type", "image/png");
                                    values.put("relative_path", android.os.Environment.DIRECTORY_PICTURES + "/樱桃短剧");
                                    // is_pending 1 keeps the entry hidden from other apps until
                                    // the bytes are written. If writing throws, the entry is
                                    // deleted and the update below is skipped.
                                    values.put("is_pending", 1);
                                    Uri uri = this.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    // insert returns null when the provider cannot create the row;
                                    // throwing here sends FAILED with this message.
                                    if (uri == null) {
                                        throw new IllegalStateException("无法创建相册文件");
                                    }
                                    try (java.io.OutputStream os = this.activity.getContentResolver().openOutputStream(uri)) {
                                        Checks.checkNotNull(os);
                                        os.write(imageBytes);
                                    } catch (Exception e) {
                                        this.activity.getContentResolver().delete(uri, null, null);
                                        throw e;
                                    }
                                    // Clearing first means the update changes only is_pending,
                                    // publishing the finished image without rewriting its name,
                                    // type or path.
                                    values.clear();
                                    values.put("is_pending", 0);
                                    this.activity.getContentResolver().update(uri, values, null, null);
                                    result.success("已保存到相册（图片 › 樱桃短剧）");
                                    break;
                                }
                            case "openUrl": {
                                Object urlArg = call.argument("url");
                                Checks.checkNotNull(urlArg);
                                String url = (String)urlArg;
                                if (!url.startsWith("https://")) {
                                    throw new IllegalArgumentException("只打开 https 地址");
                                }
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent("android.intent.action.VIEW", uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.activity.startActivity(intent);
                                result.success(null);
                                break;
                            }
                            case "canInstall":
                                int sdkInt = android.os.Build.VERSION.SDK_INT;
                                boolean canInstallValue = true;
                                // canRequestPackageInstalls exists only from Android 8 (API 26);
                                // before that no per-app check is made and true is reported.
                                if (sdkInt >= android.os.Build.VERSION_CODES.O) {
                                    android.content.pm.PackageManager pm = this.activity.getPackageManager();
                                    canInstallValue = pm.canRequestPackageInstalls();
                                }
                                result.success(Boolean.valueOf(canInstallValue));
                                break;
                            case "openInstallSettings":
                                // Below API 26 nothing is opened, yet success is still replied, so
                                // callers cannot tell that the screen was skipped.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    Uri uri = Uri.parse("package:" + this.activity.getPackageName());
                                    Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri);
                                    this.activity.startActivity(intent);
                                }
                                result.success(null);
                                break;
                            case "sha256":
                                Object pathArg = call.argument("path");
                                Checks.checkNotNull(pathArg);
                                String path = (String)pathArg;
                                // No reply is sent here and onCall returns at once: result goes
                                // with the path to a WorkerTask on a new thread, so any reply for
                                // this call must come from that task.
                                new Thread(new WorkerTask(path, this.activity, result, 2)).start();
                                break;
                            case "installApk":
                                Object apkPathArg = call.argument("path");
                                Checks.checkNotNull(apkPathArg);
                                String apkPath = (String)apkPathArg;
                                File file = new File(apkPath);
                                // A missing file is reported as FAILED before any URI is built.
                                if (!file.exists()) {
                                    throw new IllegalStateException("安装包不存在");
                                }
                                // The authority is the package name plus .updates and must match a
                                // FileProvider declared for the app. A file outside that
                                // provider's configured paths makes getUriForFile throw
                                // IllegalArgumentException, which also becomes FAILED.
                                Uri uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".updates", file);
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                // The read grant lets the installer
                                // read the content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.activity.startActivity(intent);
                                result.success(null);
                                break;
                            default:
                                result.notImplemented();
                                break;
                        }
                    } else {
                        // A null method name cannot go through the string switch, which would
                        // throw NullPointerException, so it is answered as not implemented.
                        result.notImplemented();
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    // Exceptions without a message fall back to toString, e.g.
                    // java.lang.NullPointerException, so the error message is never null.
                    if (message == null) message = e.toString();
                    result.error("FAILED", message, null);
                }
                break;
            }
        }
	}
}
