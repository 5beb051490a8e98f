package unnamed;

/**
 * Stand-in for the UI engine's call answer, which is not in this repository: each call is answered
 * once, with one of these.
 */
public interface CallResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
