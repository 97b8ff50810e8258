package unnamed;

/**
 * One method call's reply path: a value, an error code with message and details, or not
 * implemented.
 */
public interface CallResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
