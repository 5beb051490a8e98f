/*
 * Puts the ringer back to normal mode and raises each stream listed in weightedLevels to its
 * minimum share of that stream's maximum. The registered StateReceiver reruns it on every change.
 * Because it only ever raises levels, a rerun caused by its own change finds nothing left to do.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import kotlin.Pair;

/**
 * The volume guard: keeps the ringer on and each stream of KioskController.weightedLevels at
 * least at its share of the maximum. Its receiver calls prepare() again on each change.
 */
public final class VolumeGuard {
    public final KioskController controller;
    /** Registered by applyKioskPolicy; null while not registered. */
    public StateReceiver receiver;

    public VolumeGuard(KioskController controller) {
        this.controller = controller;
    }

    public void prepare() {
        AudioManager audio = (AudioManager) controller.activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) return;
        try {
            if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        } catch (Exception ignored) {
        }
        for (Object item : KioskController.weightedLevels) {
            Pair level = (Pair) item;
            int stream = (Integer) level.getFirst();
            try {
                // The minimum rounds up: a maximum of 15 and a share of 0.5 give ceil(7.5) = 8, so
                // a volume of 5 is set to 8 while 10 stays. Flag 0 shows no volume UI, and a
                // failure skips only this stream.
                int min = (int) Math.ceil(audio.getStreamMaxVolume(stream) * (Double) level.getSecond());
                if (audio.getStreamVolume(stream) < min) audio.setStreamVolume(stream, min, 0);
            } catch (Exception ignored) {
            }
        }
    }
}
