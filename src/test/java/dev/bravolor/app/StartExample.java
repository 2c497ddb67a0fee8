/*
 * Runs as a JUnit test to show the bridge end to end. It writes a cache file, delivers five calls
 * as the UI engine would, and prints one line per reply. Each line gives the channel, the method
 * and the arguments, then the outcome. Some replies come from a worker thread through the main
 * looper, so the test keeps idling until all five are printed.
 */
package dev.bravolor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import calls.BridgeCall;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import results.CallResult;

/** The README's start command: launches MainActivity and, as the UI engine would, delivers a few calls and prints each reply. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Static because print is static. It counts printed replies over every delivery and is never
     * reset.
     */
    private static int replies;

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = new File(activity.getCacheDir(), "example.txt");
        Files.write(file.toPath(), "bravolor".getBytes("UTF-8"));
        deliver(activity, "secure", "secure", true);
        deliver(activity, "secure", "isCaptured", null);
        deliver(activity, "native", "sha256", Map.of("path", file.getPath()));
        deliver(activity, "native", "openUrl", Map.of("url", "http://example.org"));
        deliver(activity, "native", "vibrate", null);
        // Stops once five replies are printed or after 200 rounds of 10 ms. Nothing fails if fewer
        // arrive.
        for (int i = 0; replies < 5 && i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void deliver(MainActivity activity, String channel, String method, Object arguments) {
        String call = channel + " " + method + " " + arguments + " -> ";
        activity.deliver("dev.bravolor.app/" + channel, new BridgeCall(method, arguments), new CallResult() {
            @Override public void success(Object result) { print(call + "success " + result); }
            @Override public void error(String code, String message, Object details) { print(call + "error " + code + ": " + message); }
            @Override public void notImplemented() { print(call + "not implemented"); }
        });
    }

    private static void print(String reply) {
        replies++;
        System.out.println(reply);
    }
}
