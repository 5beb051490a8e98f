package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/** The ringing alarm: its player, wake lock and one-minute stop, kept past BudilnikQabul.onReceive. */
public final class Budilnik {
    public static PowerManager.WakeLock wakeLock;
    public static MediaPlayer player;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Runnable stopRunnable = Budilnik::budilnikToxtat;

    private Budilnik() {
    }

    /** Stops and releases the player, drops the pending stop and releases the wake lock. */
    public static void budilnikToxtat() {
        handler.removeCallbacks(stopRunnable);
        MediaPlayer current = player;
        player = null;
        if (current != null) current.release();
        PowerManager.WakeLock lock = wakeLock;
        wakeLock = null;
        if (lock != null && lock.isHeld()) lock.release();
    }

    /** The alarm notification was opened: stops the sound and removes the notification. */
    public static void budilnikOchildi(Context context) {
        budilnikToxtat();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(7301);
    }
}
