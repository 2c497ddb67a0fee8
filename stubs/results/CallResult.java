/* Stand-in for the UI engine's reply to one call: a value, an error, or not implemented. */
package results;

public interface CallResult {

    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
