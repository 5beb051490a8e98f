package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;

/** The download service's notification channel (API 26+) and its foreground start. */
public final class DownloadCompat {
    private DownloadCompat() {
    }

    /** The download channel, made by XizmatImkoniyatlari.prepareChannels. */
    public static NotificationChannel channel() {
        return XizmatImkoniyatlari.yuklashKanali;
    }

    /** The download notification is silent. */
    public static void configureChannel(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.enableVibration(false);
    }

    public static Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, XizmatImkoniyatlari.YUKLASH);
    }

    public static void startForeground(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
