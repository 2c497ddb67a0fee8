/* Stand-in for the UI engine's host activity, which is not part of this repository: it keeps one
 * handler per channel and hands each call to the handler of its channel. */
package host;

import android.app.Activity;

import calls.BridgeCall;

import handlers.CallHandler;

import java.util.HashMap;
import java.util.Map;

import results.CallResult;

public class HostActivity extends Activity {

    private final Map<String, CallHandler> handlers = new HashMap<>();

    public void register(String channel, CallHandler handler) {
        handlers.put(channel, handler);
    }

    /** A channel with no handler answers not implemented. */
    public void deliver(String channel, BridgeCall call, CallResult result) {
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onCall(call, result);
        }
    }
}
