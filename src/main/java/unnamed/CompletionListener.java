package unnamed;

import android.media.MediaPlayer;

/** Releases the player when it finishes, while the holder still plays it. */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final SpeechHolder holder;
    private final MediaPlayer player;

    public CompletionListener(SpeechHolder holder, MediaPlayer player) {
        this.holder = holder;
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (holder.player == player) holder.reset();
    }
}
