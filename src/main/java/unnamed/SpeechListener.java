package unnamed;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import uz.alojon.planshet.MainActivity;

/**
 * Sends one recognition session's events to the UI on webChannel: "tayyor", "natija" (the
 * alternatives) and "xato" (the error code). A session that is no longer current sends nothing; a
 * final result or an error ends it.
 */
public final class SpeechListener implements RecognitionListener {
    private final int session;
    private final MainActivity activity;

    public SpeechListener(int session, MainActivity activity) {
        this.session = session;
        this.activity = activity;
    }

    private boolean send(String method, Object arguments) {
        if (session != activity.speechSession) return false;
        Codec channel = activity.webChannel;
        if (channel != null) channel.invokeMethod(method, arguments, null);
        return true;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (session != activity.speechSession) return;
        activity.ready = true;
        send("tayyor", null);
    }

    @Override
    public void onResults(Bundle results) {
        if (send("natija", results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION))) activity.stopSpeech();
    }

    @Override
    public void onError(int error) {
        if (send("xato", error)) activity.stopSpeech();
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
