package unnamed;

/**
 * Receives a decoded method call and answers it through the given CallResult.
 */
public interface CallHandler {
    void onMethodCall(MultiValue call, CallResult result);
}
