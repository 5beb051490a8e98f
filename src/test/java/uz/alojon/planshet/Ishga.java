/*
 * Runs one channel call against a freshly started app and prints the outcome. The args system
 * property is parsed as a JSON object into an argument map and sent through Engine on the channel
 * and method named by kanal and usul, which default to ilova and joriy. It then prints the answer,
 * or the error code, followed by every call the app sent to the UI during the run.
 */
package uz.alojon.planshet;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CallData;

/**
 * The start command, not part of the test run: starts MainActivity under Robolectric, sends one
 * call (-Dkanal, -Dusul, -Dargs as a JSON object) through BaseActivity as the UI engine would, and
 * prints the answer and what the app sent to the UI.
 */
@RunWith(RobolectricTestRunner.class)
public class Ishga {
    @Test
    public void ishga() throws Exception {
        JSONObject json = new JSONObject(System.getProperty("args", "{}"));
        // LinkedHashMap keeps the order in which json.keys() yields the keys.
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // JSONObject.NULL becomes a real null, so the handler sees an absent value. Other
            // values stay as org.json returns them, so a nested object arrives as a JSONObject,
            // not a Map.
            arguments.put(key, json.isNull(key) ? null : json.get(key));
        }
        Engine engine = new Engine();
        Engine.Answer answer = engine.send(System.getProperty("kanal", "ilova"), System.getProperty("usul", "joriy"), arguments);
        System.out.println("javob: " + (answer.error != null ? "xato " + answer.error : answer.value));
        for (CallData event : engine.events) System.out.println("UI ga: " + event.first + " " + event.second);
    }
}
