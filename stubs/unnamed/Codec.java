package unnamed;

/**
 * Stand-in for the UI engine's named method channel, which is not in this repository. A channel is
 * registered on its BaseActivity under its name; calls from the UI side reach the handler set
 * here, and invokeMethod hands what the app sends to the listener that the UI side set on the
 * activity.
 */
public final class Codec {
    public final BaseActivity host;
    public final String name;
    public CallHandler handler;

    public Codec(BaseActivity host, String name) {
        this.host = host;
        this.name = name;
        host.channels.put(name, this);
    }

    public void setMethodCallHandler(CallHandler handler) {
        this.handler = handler;
    }

    /** Sends a call to the UI side; dropped when no UI listener is set. */
    public void invokeMethod(String method, Object arguments, CallResult callback) {
        CallHandler ui = host.uiListener;
        if (ui != null) ui.onCall(new CallData(method, arguments), callback);
    }
}
