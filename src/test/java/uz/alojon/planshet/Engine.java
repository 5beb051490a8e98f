package uz.alojon.planshet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.CallData;
import unnamed.CallHandler;
import unnamed.CallResult;

/** Plays the UI engine in tests: starts MainActivity and sends calls through its channels. */
public final class Engine implements CallHandler {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** What the app sent to the UI, in order. */
    public final List<CallData> events = new ArrayList<>();

    public Engine() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.uiListener = this;
    }

    @Override
    public void onCall(CallData call, CallResult result) {
        events.add(call);
    }

    /** The arguments of the last event with this method, or fails when none was sent. */
    public Object event(String method) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (method.equals(events.get(i).first)) return events.get(i).second;
        }
        throw new AssertionError("no event " + method + " in " + events.size());
    }

    /** One call's answers; answered holds how many came. */
    public static final class Answer implements CallResult {
        public int answered;
        public Object value;
        public String error;

        @Override public void success(Object result) { answered++; value = result; }
        @Override public void error(String code, String message, Object details) { answered++; error = code; }
        @Override public void notImplemented() { answered++; error = "notImplemented"; }
    }

    /** Sends a call ("kanal", method, key, value, ...) and returns its answer, waited for up to 5 s. */
    public Answer send(String channel, String method, Object... keyValues) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) arguments.put((String) keyValues[i], keyValues[i + 1]);
        return send(channel, method, arguments);
    }

    public Answer send(String channel, String method, Map<String, Object> arguments) {
        Answer answer = new Answer();
        activity.send("uz.alojon.planshet/" + channel, method, arguments, answer);
        long end = System.currentTimeMillis() + 5000;
        while (answer.answered == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return answer;
    }

    /** The success value of a call that is answered once. */
    public Object call(String channel, String method, Object... keyValues) {
        Answer answer = send(channel, method, keyValues);
        if (answer.error != null) fail(method + ": " + answer.error);
        assertEquals(method + " answered", 1, answer.answered);
        return answer.value;
    }
}
