/*
 * Robolectric tests of the native bridge. Each call goes through activity.deliver on the secure or
 * native channel, and its single reply is recorded. The tests assert return values, started
 * intents, window flags and MediaStore rows. Errors are recorded by their code alone and
 * not-implemented by a marker string, so one list of Objects holds every kind of reply.
 */
package dev.bravolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;

import app.insets.WindowInsetsHelper;

import calls.BridgeCall;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import results.CallResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private final List<Object> replies = new ArrayList<>();
    private final CallResult result = new CallResult() {
        @Override public void success(Object value) { replies.add(value); }
        @Override public void error(String code, String message, Object details) { replies.add(code); }
        @Override public void notImplemented() { replies.add("NOT_IMPLEMENTED"); }
    };

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Delivers one call as the engine does and returns its only reply. */
    private Object call(String channel, String method, Object arguments) throws InterruptedException {
        replies.clear();
        activity.deliver("dev.bravolor.app/" + channel, new BridgeCall(method, arguments), result);
        // Replies may come from a worker thread through runOnUiThread. This waits up to about 2
        // seconds, 200 rounds of 10 ms, idling the main looper each round so the posted reply
        // runs. It stops at the first reply.
        for (int i = 0; replies.isEmpty() && i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A call left unanswered after the wait fails here, as does one answered more than once
        // before the loop noticed.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    /**
     * Writes UTF-8 text into the activity's cache dir and returns the file, for calls that take a
     * path.
     */
    private File cacheFile(String name, String content) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void secureSetsAndClearsFlagSecure() throws Exception {
        int flags = WindowManager.LayoutParams.FLAG_SECURE;
        // secure succeeds with null, and Boolean true sets FLAG_SECURE.
        assertEquals(null, call("secure", "secure", true));
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        // A String "true" is not the Boolean, and the flag ends up cleared.
        call("secure", "secure", "true");
        assertEquals(0, activity.getWindow().getAttributes().flags & flags);
        assertEquals(false, call("secure", "isCaptured", null));
        // On the secure channel saveImage is not implemented; it works only on native.
        assertEquals("NOT_IMPLEMENTED", call("secure", "saveImage", null));
    }

    @Test
    public void saveImagePublishesPngInPictures() throws Exception {
        // The content is compared byte for byte, never parsed.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // The name has no extension, yet the row is expected to be cover.png, under Pictures/ and
        // no longer pending.
        assertTrue(((String) call("native", "saveImage", Map.of("bytes", png, "name", "cover"))).startsWith("已保存到相册"));
        ContentResolver resolver = activity.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(cursor.moveToLast());
            assertEquals("cover.png", cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow("relative_path")).startsWith("Pictures/"));
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("is_pending")));
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            try (InputStream in = resolver.openInputStream(uri)) {
                // ISO-8859-1 maps each byte to one char, so equal strings mean equal bytes.
                assertEquals(new String(png, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
            }
            // A write that fails leaves no entry behind.
            shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + 1),
                    new OutputStream() { @Override public void write(int b) throws IOException { throw new IOException("disk full"); } });
            assertEquals("FAILED", call("native", "saveImage", Map.of("bytes", png, "name", "broken")));
        }
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void openUrlStartsHttpsViewInNewTask() throws Exception {
        // An https URL is accepted and answered with null.
        assertEquals(null, call("native", "openUrl", Map.of("url", "https://example.org/a")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/a", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void installPermissionIsReportedAndItsSettingsOpened() throws Exception {
        // The shadow package manager allows install requests, so canInstall is expected true.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, call("native", "canInstall", null));
        assertEquals(null, call("native", "openInstallSettings", null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", intent.getAction());
        // The settings screen opens for this app's own package.
        assertEquals("package:dev.bravolor.app", intent.getDataString());
    }

    @Test
    public void sha256AnswersLowercaseHexOnMainThread() throws Exception {
        String path = cacheFile("hello.txt", "hello227").getPath();
        // The expected reply is the lowercase, 64-digit hex digest of the file, arriving through
        // the main looper.
        assertEquals("001b92541ed0a22b0cb89018b561d895503206c0082c0ecf2d0b7e5182191eed", call("native", "sha256", Map.of("path", path)));
    }

    @Test
    public void installApkOpensProviderUriWithReadGrant() throws Exception {
        String path = cacheFile("update.apk", "apk").getPath();
        assertEquals(null, call("native", "installApk", Map.of("path", path)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The APK is offered through a content URI of the app's updates provider rather than a
        // file path, with the APK MIME type.
        assertEquals("content://dev.bravolor.app.updates/updates/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void failuresAnswerFailedAndUnknownMethodsNotImplemented() throws Exception {
        File missing = new File(activity.getCacheDir(), "missing.apk");
        // Each call below must reply FAILED and start no activity: saveImage without bytes, an
        // http URL, and a missing file for sha256 and installApk.
        assertEquals("FAILED", call("native", "saveImage", Map.of("name", "x")));
        assertEquals("FAILED", call("native", "openUrl", Map.of("url", "http://example.org")));
        assertEquals("FAILED", call("native", "sha256", Map.of("path", missing.getPath())));
        assertEquals("FAILED", call("native", "installApk", Map.of("path", missing.getPath())));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("NOT_IMPLEMENTED", call("native", "unknown", null));
        // A null method name is not implemented either.
        assertEquals("NOT_IMPLEMENTED", call("native", null, null));
    }

    @Test
    public void readInsetsWrapsCurrentWindowInsets() {
        // readInsets must wrap the insets of the window's current metrics.
        assertEquals(activity.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets(),
                WindowInsetsHelper.INSTANCE.readInsets(activity).insets);
    }
}
