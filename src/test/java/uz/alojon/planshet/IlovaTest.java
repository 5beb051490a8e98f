/*
 * Robolectric tests of the ilova, qurilma and yuklash channels. They cover the version code and
 * committing an APK. They cover passing the installer's status to the UI or to the system
 * installer, and reopening after an update. They also cover free space, the keep-screen-on flag,
 * and the download service's foreground notification and locks.
 */
package uz.alojon.planshet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.alojon.planshet.Engine.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.PowerManager;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class IlovaTest {
    @Test
    public void joriyIsTheManifestVersionCode() {
        assertEquals(1L, new Engine().call("ilova", "joriy"));
    }

    @Test
    public void ornatCommitsTheApkAndItsStatusReachesTheUi() throws Exception {
        // A small temporary file; ornat is checked with no path, with a path that does not exist,
        // and with this existing file.
        File apk = File.createTempFile("yangi", ".apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        Engine e = new Engine();
        assertEquals(false, e.call("ilova", "ornat"));
        assertEquals(false, e.call("ilova", "ornat", "yol", apk.getPath() + ".yoq"));
        assertEquals(true, e.call("ilova", "ornat", "yol", apk.getPath()));

        // The installer answers on the session's status PendingIntent.
        int session = app().getPackageManager().getPackageInstaller().getAllSessions().get(0).getSessionId();
        PendingIntent status = PendingIntent.getBroadcast(app(), session, new Intent(app(), YangilanishQabul.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // The status and message extras reach the UI as the ornatish event, under the keys status
        // and xabar.
        status.send(app(), 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "tayyor"));
        Engine.idle();
        assertEquals(Map.of("status", PackageInstaller.STATUS_SUCCESS, "xabar", "tayyor"), e.event("ornatish"));
    }

    @Test
    public void aStatusThatNeedsTheUserStartsTheInstaller() {
        Engine e = new Engine();
        // A confirmation intent aimed at the system installer package.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL").setPackage("com.android.packageinstaller");
        app().sendBroadcast(new Intent(app(), YangilanishQabul.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        Engine.idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.packageinstaller", started.getPackage());
        // The activity is started from a receiver, outside an activity, so NEW_TASK is required.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Starting the confirmation sends nothing to the UI.
        assertTrue(e.events.isEmpty());

        // An intent aimed at this app is not started; the status goes to the UI instead.
        app().sendBroadcast(new Intent(app(), YangilanishQabul.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, new Intent(app(), MainActivity.class)));
        Engine.idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(PackageInstaller.STATUS_PENDING_USER_ACTION, ((Map) e.event("ornatish")).get("status"));
    }

    @Test
    public void theUpdatedAppOpensAgain() {
        // The app's own package-replaced broadcast restarts MainActivity as a new task.
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        Engine.idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), MainActivity.class), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bosJoyAndEkranYoniq() {
        Engine e = new Engine();
        // registerStats takes total, free and available block counts. The answer is the available
        // count times the block size: 40 blocks for the default files directory and 10 for the
        // papka given.
        ShadowStatFs.registerStats(e.activity.getFilesDir(), 100, 50, 40);
        ShadowStatFs.registerStats("/sdcard", 100, 20, 10);
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, e.call("qurilma", "bosJoy"));
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, e.call("qurilma", "bosJoy", "papka", "/sdcard"));

        // yoniq true sets FLAG_KEEP_SCREEN_ON on the activity window, and false clears it.
        e.call("qurilma", "ekranYoniq", "yoniq", true);
        assertTrue((e.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        e.call("qurilma", "ekranYoniq", "yoniq", false);
        assertFalse((e.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void yuklashRunsInTheForegroundWithLocksUntilToxta() {
        Engine e = new Engine();
        assertEquals(true, e.call("yuklash", "boshla"));
        Intent start = shadowOf(app()).getNextStartedService();
        // The start intent is only recorded, so the service is built and started here with that
        // intent.
        ServiceController<YuklashXizmati> service = Robolectric.buildService(YuklashXizmati.class, start).create().startCommand(0, 1);
        YuklashXizmati xizmat = service.get();
        Notification shown = shadowOf(xizmat).getLastForegroundNotification();
        assertEquals("Darslar yuklanmoqda", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("yuklash", shown.getChannelId());
        // While in the foreground, downloading holds both a wake lock and a Wi-Fi lock.
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wake.isHeld());
        assertTrue(xizmat.wifiLock.isHeld());

        // toxta sends another start intent; delivering it as the second command releases both
        // locks, drops the Wi-Fi lock reference, stops the service and leaves the foreground.
        assertEquals(true, e.call("yuklash", "toxta"));
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        assertFalse(wake.isHeld());
        assertNull(xizmat.wifiLock);
        assertTrue(shadowOf(xizmat).isStoppedBySelf());
        assertTrue(shadowOf(xizmat).isForegroundStopped());
    }
}
