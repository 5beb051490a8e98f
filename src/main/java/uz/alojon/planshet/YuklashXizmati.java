/*
 * Foreground service that keeps the CPU and Wi-Fi awake behind an ongoing "Darslar yuklanmoqda"
 * notification. Each start command first enters the foreground, then renews a two-hour partial
 * wake lock and creates a Wi-Fi lock if none is held. A YUKLASH_TOXTA action, a failure to enter
 * the foreground and the system's onTimeout all go through stopSync, which releases both locks,
 * removes the notification and stops the service. onDestroy releases any lock still held.
 */
package uz.alojon.planshet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import unnamed.DownloadCompat;
import unnamed.ForegroundCompat;
import unnamed.XizmatImkoniyatlari;

public final class YuklashXizmati extends Service {
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

    /**
     * Returning null makes the service unbindable, so it is reached only through start commands.
     */
    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no action and is treated as a normal start.
        if ("uz.alojon.planshet.YUKLASH_TOXTA".equals(intent != null ? intent.getAction() : null)) {
            stopSync();
            return START_NOT_STICKY;
        }

        // Foreground must come first: a service started with startForegroundService has to call
        // startForeground promptly, and from API 31 the call can throw when the app is in the
        // background.
        try {
            startForegroundNotification();
        } catch (Exception e) {
            Log.w("YuklashXizmati", "startForeground: " + e.getClass().getSimpleName());
            stopSync();
            return START_NOT_STICKY;
        }

        // wake lock — 2 soatga
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alojon:yuklash");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(2 * 60 * 60 * 1000L);
        } else {
            wakeLock.acquire(2 * 60 * 60 * 1000L);
        }

        // Unlike the wake lock, a held Wi-Fi lock is left as is; it has no timeout and lasts until
        // stopSync or onDestroy.
        if (wifiLock == null || !wifiLock.isHeld()) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            int mode;
            // WIFI_MODE_FULL_LOW_LATENCY exists from API 29 (Q); older versions fall back to
            // FULL_HIGH_PERF.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mode = WifiManager.WIFI_MODE_FULL_LOW_LATENCY;
            } else {
                mode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
            }
            wifiLock = wifi.createWifiLock(mode, "alojon:yuklash");
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
        // START_NOT_STICKY means that if the process is killed the service is not recreated, so
        // the locks come back only with a new start command.
        return START_NOT_STICKY;
    }

    /**
     * The system calls this on API 35 and later when the foreground service type's time limit runs
     * out; the service has to stop promptly or the system fails the app.
     */
    @Override public final void onTimeout(int startId, int fgsType) {
        Log.w("YuklashXizmati", "dataSync chegarasi tugadi");
        stopSync();
    }

    @Override public final void onDestroy() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    /**
     * Both lock fields are nulled even if a release threw, so the next start builds new locks.
     */
    public final void stopSync() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        } catch (Exception ignored) {}
        wakeLock = null;
        wifiLock = null;
        // STOP_FOREGROUND_REMOVE also dismisses the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    public final void startForegroundNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels are needed only on API 26 and later, so the channel is built and registered
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            XizmatImkoniyatlari.prepareChannels();
            NotificationChannel state = DownloadCompat.channel();
            DownloadCompat.configureChannel(state);
            XizmatImkoniyatlari.configureChannel(state);
            nm.createNotificationChannel(state);
        }
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? DownloadCompat.createBuilder(this) : new Notification.Builder(this);
        Notification n = b
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Darslar yuklanmoqda")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        // On API 29 and later the notification goes through ForegroundCompat.startForeground;
        // older versions call the two-argument startForeground with fixed id 5501.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundCompat.startForeground(this, n);
        } else {
            startForeground(5501, n);
        }
    }
}
