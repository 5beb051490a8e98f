package unnamed;

/**
 * Stand-in for the UI engine's method-call handler, which is not in this repository: what a named
 * channel (Codec) runs for each call that reaches it.
 */
public interface CallHandler {
    void onCall(CallData call, CallResult result);
}
