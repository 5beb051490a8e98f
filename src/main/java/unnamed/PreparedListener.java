package unnamed;

import android.media.MediaPlayer;

/** Starts the prepared player and answers true, while the holder still plays it. */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    private final PlaybackResult result;
    private final SpeechHolder holder;
    private final MediaPlayer player;

    public PreparedListener(PlaybackResult result, SpeechHolder holder, MediaPlayer player) {
        this.result = result;
        this.holder = holder;
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (holder.player != player) return;
        try {
            player.start();
            result.complete(true);
        } catch (Exception e) {
            holder.reset();
        }
    }
}
