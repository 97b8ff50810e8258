package unnamed;

public interface CallHandler {
    void handleVideoMethodCall(MultiValue call, CallResult result);
}
