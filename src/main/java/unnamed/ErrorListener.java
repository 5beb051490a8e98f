package unnamed;

import android.media.MediaPlayer;

/** A player error answers false and drops the player, while the holder still plays it. */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    private final PlaybackResult result;
    private final SpeechHolder holder;
    private final MediaPlayer player;

    public ErrorListener(PlaybackResult result, SpeechHolder holder, MediaPlayer player) {
        this.result = result;
        this.holder = holder;
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (holder.player == player) {
            holder.reset();
            result.complete(false);
        }
        return true;
    }
}
