/*
 * Checks the tarmoq channel: network state, whether speech recognition is available, the
 * microphone permission request and listening sessions. Robolectric shadows of
 * ConnectivityManager, PackageManager and SpeechRecognizer supply the device state. The tests fire
 * recognizer callbacks by hand to see which events reach the UI through Engine.events.
 */
package uz.alojon.planshet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.alojon.planshet.Engine.app;

import android.Manifest;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class TarmoqTest {

    /**
     * Registers a service component answering RecognitionService.SERVICE_INTERFACE, which is the
     * service lookup SpeechRecognizer uses to decide that recognition is available.
     */
    private static void recognitionService() {
        ComponentName service = new ComponentName("com.tanish", "com.tanish.Xizmat");
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app().getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /**
     * Builds a results bundle holding the given alternatives, in order, under RESULTS_RECOGNITION.
     */
    private static Bundle results(String... alternatives) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(alternatives)));
        return bundle;
    }

    @Test
    public void internetNeedsAValidatedNetwork() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The capabilities object is changed in place after being set, and the second call sees
        // the change. INTERNET alone gives false; adding VALIDATED gives true.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Engine e = new Engine();
        assertEquals(false, e.call("tarmoq", "internet"));
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertEquals(true, e.call("tarmoq", "internet"));
    }

    @Test
    public void qollanadiAndHolatFollowTheServiceAndPermission() {
        Engine e = new Engine();
        // With neither a recognition service nor RECORD_AUDIO, qollanadi is false; with both it is
        // true.
        assertEquals(false, e.call("tarmoq", "qollanadi"));
        recognitionService();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(true, e.call("tarmoq", "qollanadi"));
        // The four holat flags report service, permission, listening and ready; nothing is
        // listening yet.
        assertEquals(Map.of("xizmat", true, "ruxsat", true, "tinglayapti", false, "tayyor", false),
                e.call("tarmoq", "holat"));
    }

    @Test
    public void ruxsatIsAskedAndAnsweredOnce() {
        Engine e = new Engine();
        // The call waits for the permission result, and the RECORD_AUDIO request is issued
        // immediately.
        Engine.Answer denied = e.post("tarmoq", "ruxsat");
        assertEquals(0, denied.answered);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(e.activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.RECORD_AUDIO};
        // Another request's answer leaves the call waiting.
        e.activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, denied.answered);
        // Only request code 4101 answers the call. The first result wins, so a later grant with
        // the same code is not passed on.
        e.activity.onRequestPermissionsResult(4101, asked, new int[]{PackageManager.PERMISSION_DENIED});
        e.activity.onRequestPermissionsResult(4101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, denied.answered);
        assertEquals(false, denied.value);

        // Once the permission is granted, ruxsat answers true without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(true, e.call("tarmoq", "ruxsat"));
    }

    @Test
    public void tinglaSendsOnlyTheCurrentSessionsEvents() {
        recognitionService();
        Engine e = new Engine();
        // til becomes the recognizer's language. Listening starts even though RECORD_AUDIO was
        // never granted here, as holat later shows ruxsat false.
        assertEquals(true, e.call("tarmoq", "tingla", "til", "uz-UZ"));
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("uz-UZ", shadowOf(first).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Ready for speech sends exactly one UI event and sets ready.
        shadowOf(first).triggerOnReadyForSpeech(new Bundle());
        assertTrue(e.events.size() == 1 && e.activity.ready);
        assertEquals(Map.of("xizmat", true, "ruxsat", false, "tinglayapti", true, "tayyor", true), e.call("tarmoq", "holat"));

        // A new session makes the first one stale.
        assertEquals(true, e.call("tarmoq", "tingla", "oflayn", true));
        SpeechRecognizer second = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertTrue(shadowOf(second).getLastRecognizerIntent().getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false));
        shadowOf(first).triggerOnResults(results("eski"));
        assertEquals(1, e.events.size());
        // Results send every alternative as natija and end the session, clearing speechRecognizer.
        shadowOf(second).triggerOnResults(results("salom", "salam"));
        assertEquals(List.of("salom", "salam"), e.event("natija"));
        assertNull(e.activity.speechRecognizer);

        e.call("tarmoq", "tingla");
        // An error sends its code as xato and also clears the recognizer.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(SpeechRecognizer.ERROR_NO_MATCH, e.event("xato"));
        assertNull(e.activity.speechRecognizer);

        e.call("tarmoq", "tingla");
        // bekor answers null and drops the running session.
        assertNull(e.call("tarmoq", "bekor"));
        assertNull(e.activity.speechRecognizer);
    }
}
