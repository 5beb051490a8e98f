package unnamed;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import kotlin.Pair;

import uz.alojon.planshet.MainActivity;

/**
 * Speech output and playback for the "ovoz" channel. The TextToSpeech engine is made with the
 * holder; text given before the engine is ready waits in pendingSpeech and is spoken once it is.
 */
public final class SpeechHolder implements TextToSpeech.OnInitListener {
    public final TextToSpeech tts;
    public boolean ttsReady;
    /** Pair(text, language) waiting for the engine. */
    public Pair pendingSpeech;
    public MediaPlayer player;
    public PlaybackResult playbackResult;

    public SpeechHolder(MainActivity activity) {
        this.tts = new TextToSpeech(activity, this);
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) return;
        ttsReady = true;
        Pair pending = pendingSpeech;
        pendingSpeech = null;
        if (pending != null) speak((String) pending.getFirst(), (String) pending.getSecond());
    }

    /** True when the engine took the text. */
    public boolean speak(String text, String language) {
        tts.setLanguage(Locale.forLanguageTag(language));
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "alojon") == TextToSpeech.SUCCESS;
    }

    /** Stops and releases the player and answers a pending playback false. */
    public void reset() {
        MediaPlayer current = player;
        player = null;
        if (current != null) current.release();
        PlaybackResult pending = playbackResult;
        playbackResult = null;
        if (pending != null) pending.complete(false);
    }
}
