/* Stand-in for the UI engine's handler of the calls on one channel. */
package handlers;

import calls.BridgeCall;

import results.CallResult;

public interface CallHandler {

    void onCall(BridgeCall call, CallResult result);
}
