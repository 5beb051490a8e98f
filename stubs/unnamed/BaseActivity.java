package unnamed;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the UI engine's host activity, which is not in this repository and is not rebuilt
 * here. It holds the channels registered on it and routes a call sent from the UI side, by channel
 * name, to that channel's handler; what the app sends to the UI reaches {@link #uiListener}.
 */
public class BaseActivity extends Activity {
    public final Map<String, Codec> channels = new LinkedHashMap<>();
    /** Set by the UI side; gets every call that the app sends with Codec.invokeMethod. */
    public CallHandler uiListener;

    /** Sends one call from the UI side, as the engine would; a channel with no handler answers notImplemented. */
    public void send(String channel, String method, Object arguments, CallResult result) {
        Codec codec = channels.get(channel);
        if (codec == null || codec.handler == null) {
            result.notImplemented();
            return;
        }
        codec.handler.onCall(new CallData(method, arguments), result);
    }
}
