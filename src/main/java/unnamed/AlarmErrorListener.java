package unnamed;

import android.media.MediaPlayer;

/** An alarm player error stops the alarm. */
public final class AlarmErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Budilnik.budilnikToxtat();
        return true;
    }
}
