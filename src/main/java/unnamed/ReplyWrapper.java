package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.speech.SpeechRecognizer;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import uz.alojon.planshet.MainActivity;

/** Computes a speech recognition answer: kind 1 for "qollanadi", kind 2 the "holat" map. */
public final class ReplyWrapper {
    private final int kind;
    private final MainActivity activity;

    public ReplyWrapper(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public Object compute() {
        boolean xizmat = SpeechRecognizer.isRecognitionAvailable(activity);
        if (kind == 1) return xizmat;
        return MapsKt.mapOf(
                new Pair("xizmat", xizmat),
                new Pair("ruxsat", activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED),
                new Pair("tinglayapti", activity.speechRecognizer != null),
                new Pair("tayyor", activity.ready));
    }
}
