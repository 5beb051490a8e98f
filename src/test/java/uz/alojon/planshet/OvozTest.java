/*
 * Checks the ovoz channel's speech and playback calls against Robolectric's TextToSpeech and
 * MediaPlayer shadows. The first test covers text sent before the speech engine has initialised
 * and how toxtat discards it. The second covers path checks, exactly one answer per ijro call, and
 * ignoring callbacks from a player that has been replaced.
 */
package uz.alojon.planshet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import unnamed.SpeechHolder;

@RunWith(RobolectricTestRunner.class)
public class OvozTest {

    @Test
    public void aytWaitsForTheEngineAndToxtatDropsWhatWaits() {
        Engine e = new Engine();
        // Blank text is refused. Text sent before the engine has initialised is accepted and held,
        // and toxtat drops it, so only Salom is spoken after init.
        assertEquals(false, e.call("ovoz", "ayt", "matn", "  "));
        assertEquals(true, e.call("ovoz", "ayt", "matn", "Birinchi"));
        assertNull(e.call("ovoz", "toxtat"));
        assertEquals(true, e.call("ovoz", "ayt", "matn", "Salom", "til", "uz-UZ"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNull(shadowOf(tts).getLastSpokenText());

        // A successful init speaks the held text in the language given by til.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(List.of("Salom"), shadowOf(tts).getSpokenTextList());
        assertEquals(Locale.forLanguageTag("uz-UZ"), shadowOf(tts).getCurrentLanguage());
        // Once the engine is initialised, text is spoken at once.
        assertEquals(true, e.call("ovoz", "ayt", "matn", "Xayr"));
        assertEquals("Xayr", shadowOf(tts).getLastSpokenText());
        e.call("ovoz", "toxtat");
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void ijroAnswersOnceAndStalePlayersAreIgnored() throws Exception {
        File audio = File.createTempFile("dars", ".mp3");
        // Registers a 5000 ms track with a 10 ms preparation delay for the temp file's path, so
        // preparation completes only after the looper advances 10 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 10));
        Engine e = new Engine();
        SpeechHolder holder = (SpeechHolder) e.activity.ttsLazy.get();
        // A missing file and a directory are both refused synchronously.
        assertEquals(false, e.call("ovoz", "ijro", "yol", audio.getPath() + ".yoq"));
        assertEquals(false, e.call("ovoz", "ijro", "yol", audio.getParent()));

        Engine.Answer first = e.post("ovoz", "ijro", "yol", audio.getPath());
        MediaPlayer firstPlayer = holder.player;
        assertEquals(0, first.answered);
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(true, first.value);
        assertTrue(shadowOf(firstPlayer).isReallyPlaying());

        // A new playback drops the first player; its late callbacks do nothing.
        Engine.Answer second = e.post("ovoz", "ijro", "yol", audio.getPath());
        // holder.player now holds the second player. An error on the first player neither answers
        // the second call nor clears the holder.
        MediaPlayer secondPlayer = holder.player;
        shadowOf(firstPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(1, first.answered);
        assertEquals(0, second.answered);
        assertEquals(secondPlayer, holder.player);

        // An error on the current player answers false and clears the holder. A further second of
        // looper time leaves the call answered exactly once.
        shadowOf(secondPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(false, second.value);
        assertNull(holder.player);
        ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, second.answered);
    }
}
