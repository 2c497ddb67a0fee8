/* Stand-in for the UI engine's method call: a method name and its arguments. */
package calls;

import java.util.Map;

public final class BridgeCall {

    public final String method;
    public final Object arguments;

    public BridgeCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** Reads a key of a Map argument; null when there are no arguments. */
    public Object argument(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
