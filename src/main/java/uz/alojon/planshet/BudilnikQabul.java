/*
 * Handles alarm broadcasts in two ways: an intent with action BUDILNIK_YOPILDI only calls
 * Budilnik.budilnikToxtat and returns, while any other intent posts a maximum-priority alarm
 * notification and then plays a default sound in a loop. The notification carries two pending
 * intents: tapping it opens MainActivity with action BUDILNIK_OCHILDI, and dismissing it sends
 * BUDILNIK_YOPILDI back to this same receiver. The sound path hands its wake lock and MediaPlayer
 * to static fields on Budilnik and schedules Budilnik.stopRunnable on Budilnik.handler, so later
 * stopping is driven from there.
 */
package uz.alojon.planshet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import unnamed.AlarmErrorListener;
import unnamed.Budilnik;
import unnamed.XizmatImkoniyatlari;

public final class BudilnikQabul extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The dismiss broadcast built into yopishPi below arrives here, so it must return before
        // posting a new notification or starting the sound again.
        if ("uz.alojon.planshet.BUDILNIK_YOPILDI".equals(intent.getAction())) {
            Budilnik.budilnikToxtat();
            return;
        }
        // 1) Avval bildirishnoma
        String sarlavha = intent.getStringExtra("sarlavha");
        // Missing extras fall back to a default title and an empty body, so the builder never
        // receives null text.
        if (sarlavha == null) sarlavha = "A-B yozish vaqti";
        String matn = intent.getStringExtra("matn");
        if (matn == null) matn = "";
        Context app = context.getApplicationContext();
        // Any failure while posting the notification is swallowed so that the sound below still
        // plays.
        try {
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26 (O), so the channel is built and
            // registered only there; older versions rely on the builder's own priority and
            // vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                XizmatImkoniyatlari.prepareChannels();
                NotificationChannel state = XizmatImkoniyatlari.buildChannel();
                XizmatImkoniyatlari.configureChannel(state);
                XizmatImkoniyatlari.configureAlarmChannel(state);
                // Alternating off/on times in ms: start at once, then three 600 ms buzzes
                // separated by 400 ms pauses, 2,600 ms in all.
                long[] tebranish = {0, 600, 400, 600, 400, 600};
                state.setVibrationPattern(tebranish);
                nm.createNotificationChannel(state);
            }
            // Bildirishnoma bosilsa — asosiy ilova ochiladi.
            Intent ochish = new Intent(app, MainActivity.class)
                    .setAction("uz.alojon.planshet.BUDILNIK_OCHILDI")
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 7301 is the same number as the notification id passed to notify below;
            // FLAG_IMMUTABLE is required for pending intents from API 31.
            PendingIntent openPi = PendingIntent.getActivity(app, 7301, ochish,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Bildirishnoma chetga tashlansa — tovush to'xtaydi.
            PendingIntent yopishPi = PendingIntent.getBroadcast(app, 7302,
                    new Intent(app, BudilnikQabul.class).setAction("uz.alojon.planshet.BUDILNIK_YOPILDI"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? XizmatImkoniyatlari.createBuilder(app) : new Notification.Builder(app);
            // setPriority and setVibrate take effect only below API 26; from O the channel set up
            // above governs importance and vibration.
            Notification n = b.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setContentTitle(sarlavha).setContentText(matn)
                    .setCategory(Notification.CATEGORY_ALARM)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVibrate(new long[]{0, 600, 400, 600, 400, 600})
                    .setAutoCancel(true)
                    .setContentIntent(openPi)
                    .setDeleteIntent(yopishPi)
                    .build();
            // With a fixed id, a new alarm replaces any earlier alarm notification rather than
            // stacking beside it.
            nm.notify(7301, n);
        } catch (Exception ignored) {}

        // 2) Budilnik tovushi
        Budilnik.budilnikToxtat(); // ketma-ket tovushlarni oldini olish
        // Falls back from the alarm default to the notification and then the ringtone default; if
        // none is set, no sound plays but the notification above stays.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (uri == null) uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null) uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (uri == null) return;
        MediaPlayer player = null;
        try {
            // Ekran o'chiq/uxlab qolsa ham ovoz ketguncha CPU uyg'oq tursin.
            PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alojon:budilnik");
            // Without reference counting, a single release frees the lock no matter how many times
            // it was acquired.
            wakeLock.setReferenceCounted(false);
            // The 65 s timeout outlasts the 60 s stop scheduled below by 5 s, so the CPU stays
            // awake until the stop runnable runs even if nothing else releases the lock.
            wakeLock.acquire(65000); // maks ~65 s, keyin avto-bo'shaydi
            // Published on Budilnik before the player is built, so the lock is already reachable
            // there if any later step throws.
            Budilnik.wakeLock = wakeLock;
            player = new MediaPlayer();
            // USAGE_ALARM makes playback follow the alarm volume stream rather than media volume.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(app, uri);
            player.setLooping(true);
            player.setOnErrorListener(new AlarmErrorListener());
            // prepare blocks until the player is ready; a bad URI or an unreadable source throws
            // into the catch below.
            player.prepare();
            player.start();
            Budilnik.player = player;
            Budilnik.handler.postDelayed(Budilnik.stopRunnable, 60000); // maksimal 1 minut jaranglaydi
        } catch (Exception e) {
            // The player is not stored yet, so it is released here; the stop path clears the rest.
            if (player != null) player.release();
            Budilnik.budilnikToxtat();
        }
    }
}
