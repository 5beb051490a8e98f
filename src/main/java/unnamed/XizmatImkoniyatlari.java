/*
 * Holds the app's two notification channels as static fields built once by prepareChannels().
 * Callers then apply configureChannel and, for the alarm, configureAlarmChannel before creating
 * the channel. createBuilder ties every builder to the alarm channel's id.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** Notification channels (API 26+): the alarm's, and what it shares with the download channel. */
public final class XizmatImkoniyatlari {
    public static final String BUDILNIK = "budilnik";
    public static final String YUKLASH = "yuklash";
    public static NotificationChannel budilnikKanali;
    public static NotificationChannel yuklashKanali;

    private XizmatImkoniyatlari() {
    }

    /** Makes the app's two channels once; each caller then configures and creates its own. */
    public static void prepareChannels() {
        // The null checks stop a repeated call from replacing a channel object that an earlier
        // caller has already configured.
        if (budilnikKanali == null) {
            budilnikKanali = new NotificationChannel(BUDILNIK, "Budilnik", NotificationManager.IMPORTANCE_HIGH);
        }
        if (yuklashKanali == null) {
            yuklashKanali = new NotificationChannel(YUKLASH, "Yuklash", NotificationManager.IMPORTANCE_LOW);
        }
    }

    /** The alarm's channel. */
    public static NotificationChannel buildChannel() {
        // This is null until prepareChannels() has run.
        return budilnikKanali;
    }

    /** What both channels share: shown on the lock screen, no badge. */
    public static void configureChannel(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(false);
    }

    /** The alarm vibrates through Do Not Disturb; its sound comes from BudilnikQabul's own player. */
    public static void configureAlarmChannel(NotificationChannel channel) {
        channel.setBypassDnd(true);
        channel.enableVibration(true);
        channel.setSound(null, null);
    }

    public static Notification.Builder createBuilder(Context context) {
        // Every builder made here posts on the alarm channel id, whoever the caller is.
        return new Notification.Builder(context, BUDILNIK);
    }
}
