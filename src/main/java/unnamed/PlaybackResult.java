package unnamed;

/** Answers a playback call at most once. */
public final class PlaybackResult {
    private final Flag done;
    private final CallResult result;

    public PlaybackResult(Flag done, CallResult result) {
        this.done = done;
        this.result = result;
    }

    public void complete(boolean started) {
        if (done.value) return;
        done.value = true;
        result.success(started);
    }
}
