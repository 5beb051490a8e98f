/*
 * Drives the kiosk channel through Engine under Robolectric and checks the device state that
 * results: lock task mode, user restrictions, hidden apps, the HomeAlias component, and the lock
 * task allow list read back from DevicePolicyManager. Most tests first make the app device owner
 * and install test packages, then construct Engine. They expect the kiosk setup to be in place as
 * soon as the constructor returns. Timed behaviour is reached by advancing the main looper clock
 * with later. Extra apps are added and removed through the QoshimchaIlovaQabul broadcast.
 */
package uz.alojon.planshet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.alojon.planshet.Engine.admin;
import static uz.alojon.planshet.Engine.app;
import static uz.alojon.planshet.Engine.dpm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.UserManager;
import android.provider.AlarmClock;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    /**
     * This app's own package; the allow list is expected to start with it.
     */
    private static final String BU = "uz.alojon.planshet";
    private final UserManager users = app().getSystemService(UserManager.class);
    private final PackageManager pm = app().getPackageManager();
    private final ComponentName homeAlias = new ComponentName(BU, "uz.alojon.planshet.HomeAlias");

    /**
     * Reads the lock task packages in the order DevicePolicyManager holds them, so tests can check
     * order as well as membership.
     */
    private static List<String> allowed() {
        return Arrays.asList(dpm().getLockTaskPackages(admin()));
    }

    /**
     * Advances the paused main looper's clock and runs every task due within that span. This is
     * how the 180 second, 5 minute and 3 second delays are reached without real waiting.
     */
    private static void later(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Sends the extra-app broadcast by component and returns its result code. */
    private static int extraApp(Object... extras) {
        // Targets the receiver by component, so no intent filter is needed. Extras come as key,
        // value pairs: Boolean values go in as boolean extras and every other value is cast to
        // String, so an odd count or another value type throws.
        Intent intent = new Intent().setComponent(new ComponentName(app(), QoshimchaIlovaQabul.class));
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // -9 survives only if the final receiver never runs. The ordered broadcast starts at code
        // -1, and the final receiver records whatever code the receiver chain set last.
        int[] code = {-9};
        app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent result) { code[0] = getResultCode(); }
        }, null, -1, null, null);
        // Ordered delivery is queued on the main looper, so the looper must be idled before the
        // code is read.
        Engine.idle();
        return code[0];
    }

    @Test
    public void startEntersTheKioskAndExitUndoesIt() {
        Engine.makeDeviceOwner();
        // A second home app is installed with false as install's second argument. It is expected
        // to be hidden while the kiosk is on and shown again after exit.
        Engine.install("com.boshqa.uy", false, Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        Engine e = new Engine();
        // Building Engine alone is enough for lock task to be on, with the restrictions set, the
        // other home app hidden and HomeAlias enabled.
        assertEquals(Map.of("isDeviceOwner", true, "isLockTask", true), e.call("kiosk", "status"));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_APPS_CONTROL));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
        assertTrue(dpm().isApplicationHidden(admin(), "com.boshqa.uy"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(homeAlias));

        assertNull(e.call("kiosk", "exitKiosk"));
        assertEquals(Map.of("isDeviceOwner", true, "isLockTask", false), e.call("kiosk", "status"));
        // exitKiosk reverses each step: the restrictions are lifted, the other home app is shown
        // and HomeAlias is disabled.
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_APPS_CONTROL));
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_CREATE_WINDOWS));
        assertFalse(dpm().isApplicationHidden(admin(), "com.boshqa.uy"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(homeAlias));
        // The exit flag keeps onResume out of the kiosk.
        e.controller.pause().resume();
        assertFalse(shadowOf(e.activity).isLockTask());

        // An explicit enterKiosk overrides the exit flag, answers true and starts lock task again.
        assertEquals(true, e.call("kiosk", "enterKiosk"));
        assertTrue(shadowOf(e.activity).isLockTask());
    }

    @Test
    public void withoutDeviceOwnerThereIsNoKioskNorSignIn() {
        // Play services is installed as in the sign-in test, so the false answers here come from
        // the missing device owner, not from a missing package.
        Engine.install("com.google.android.gms", true);
        Engine e = new Engine();
        assertEquals(false, e.call("kiosk", "enterKiosk"));
        assertEquals(Map.of("isDeviceOwner", false, "isLockTask", false), e.call("kiosk", "status"));
        assertEquals(false, e.call("kiosk", "googleSignIn"));
    }

    @Test
    public void allowListHasThisAppFirstThenSystemHandlersAndExtraApps() {
        Engine.makeDeviceOwner();
        Engine.install("com.android.dialer", true);
        // The default SMS app is installed with false as install's second argument and is left out
        // of the expected list, while the dialer, installed with true, is kept.
        Engine.install("com.boshqa.sms", false);
        Engine.install("com.kitob", false, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getSystemService(android.telecom.TelecomManager.class)).setDefaultDialerPackage("com.android.dialer");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.boshqa.sms");
        // Result 0 means com.kitob was accepted. It is added before any Engine exists and still
        // appears in the list, after the system handlers.
        assertEquals(0, extraApp("paket", "com.kitob"));
        new Engine();
        assertEquals(Arrays.asList(BU, "com.android.dialer", "com.kitob"), allowed());
    }

    @Test
    public void extraAppsFollowTheBroadcastAndOnlyListedOnesOpen() {
        Engine.install("com.kitob", false, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        Engine.install("com.oyin", false, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        Engine e = new Engine();
        // Result codes as the test fixes them: 2 for a package that is not installed, 1 for this
        // app itself or a broadcast with no paket extra, and 0 for an accepted change.
        assertEquals(2, extraApp("paket", "com.yoq"));
        assertEquals(1, extraApp("paket", BU));
        assertEquals(1, extraApp());
        // Surrounding spaces are trimmed before the lookup, so this adds com.kitob.
        assertEquals(0, extraApp("paket", " com.kitob "));
        assertEquals(0, extraApp("paket", "com.oyin"));
        // qosh false removes com.oyin again, so only com.kitob is listed; its nomi here equals the
        // package name.
        assertEquals(0, extraApp("paket", "com.oyin", "qosh", false));
        assertEquals(List.of(Map.of("paket", "com.kitob", "nomi", "com.kitob")), e.call("kiosk", "extraApps"));

        // openApp starts only listed apps. com.oyin has a launcher activity but was removed from
        // the list, so it is refused.
        assertEquals(true, e.call("kiosk", "openApp", "paket", "com.kitob"));
        assertEquals("com.kitob", shadowOf(e.activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(false, e.call("kiosk", "openApp", "paket", "com.oyin"));

        // tozala true empties the whole extra-app list.
        assertEquals(0, extraApp("tozala", true));
        assertEquals(Collections.emptyList(), e.call("kiosk", "extraApps"));
    }

    @Test
    public void settingsAreAllowedInLockTaskFor180Seconds() {
        Engine.makeDeviceOwner();
        Engine.install("com.android.settings", true, "android.settings.panel.action.WIFI", "android.settings.SETTINGS");
        Engine e = new Engine();
        // tur wifi starts the Wi-Fi panel action pinned to the settings package and adds that
        // package to the allow list.
        assertEquals(true, e.call("kiosk", "openSettings", "tur", "wifi"));
        Intent opened = shadowOf(e.activity).getNextStartedActivity();
        assertEquals("android.settings.panel.action.WIFI", opened.getAction());
        assertEquals("com.android.settings", opened.getPackage());
        assertTrue(allowed().contains("com.android.settings"));

        // The allowance lasts exactly 180 seconds: it is still present after 179 and gone at 180.
        // At that moment MainActivity is started again.
        later(Duration.ofSeconds(179));
        assertTrue(allowed().contains("com.android.settings"));
        later(Duration.ofSeconds(1));
        assertFalse(allowed().contains("com.android.settings"));
        assertEquals(MainActivity.class.getName(), shadowOf(e.activity).getNextStartedActivity().getComponent().getClassName());
        // Here the settings package registers only the Wi-Fi panel and the general settings
        // action, and a bluetooth request is answered false.
        assertEquals(false, e.call("kiosk", "openSettings", "tur", "bluetooth"));
    }

    @Test
    public void smsDialerAndClockOpenTheirApps() {
        Engine.install("com.sms", false, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        Engine.install("com.android.deskclock", true, AlarmClock.ACTION_SHOW_ALARMS);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.sms");
        Engine e = new Engine();
        // openSms starts the launcher activity of the default SMS package.
        assertEquals(true, e.call("kiosk", "openSms"));
        assertEquals("com.sms", shadowOf(e.activity).getNextStartedActivity().getComponent().getPackageName());
        // No default dialer: nothing to open.
        assertEquals(false, e.call("kiosk", "openDialer"));
        // The dialer package is never installed, so openDialer only needs a default dialer name.
        // Its intent is ACTION_DIAL pinned to that package.
        shadowOf(app().getSystemService(android.telecom.TelecomManager.class)).setDefaultDialerPackage("com.android.dialer");
        assertEquals(true, e.call("kiosk", "openDialer"));
        Intent dial = shadowOf(e.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("com.android.dialer", dial.getPackage());
        // The clock is opened through ACTION_SHOW_ALARMS, pinned to the deskclock package.
        assertEquals(true, e.call("kiosk", "openClock"));
        Intent clock = shadowOf(e.activity).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, clock.getAction());
        assertEquals("com.android.deskclock", clock.getPackage());
    }

    @Test
    public void geminiNeedsAStoreOrSystemInstall() {
        String bard = "com.google.android.apps.bard";
        Engine.makeDeviceOwner();
        // Installed with false as install's second argument and with no installer recorded, the
        // app counts as absent: bor is false and openGemini refuses.
        Engine.install(bard, false, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        Engine e = new Engine();
        assertEquals(Map.of("bor", false, "akkaunt", false), e.call("kiosk", "geminiStatus"));
        assertEquals(false, e.call("kiosk", "openGemini"));

        // Recording the Play Store as installer makes the app count. Opening it also adds it to
        // the allow list, and akkaunt stays false because no account exists.
        pm.setInstallerPackageName(bard, "com.android.vending");
        assertEquals(Map.of("bor", true, "akkaunt", false), e.call("kiosk", "geminiStatus"));
        assertEquals(true, e.call("kiosk", "openGemini"));
        assertEquals(bard, shadowOf(e.activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(allowed().contains(bard));
    }

    @Test
    public void googleSignInOpensAccountsUntilAnAccountOrTheTimeout() {
        Engine.makeDeviceOwner();
        Engine.install("com.google.android.gms", true);
        AccountManager accounts = AccountManager.get(app());
        shadowOf(accounts).addAuthenticator(new AuthenticatorDescription("com.google", "com.google.android.gms", 0, 0, 0, 0));
        Engine e = new Engine();
        // post returns before an answer arrives. answered counts the answers, so 0 means the
        // sign-in is still waiting.
        Engine.Answer first = e.post("kiosk", "googleSignIn");
        assertEquals(0, first.answered);
        // While the sign-in waits, account changes are allowed and Play services is on the allow
        // list. A second request during this time is refused at once.
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
        assertTrue(allowed().contains("com.google.android.gms"));
        // A sign-in is already under way.
        assertEquals(false, e.call("kiosk", "googleSignIn"));

        // With no account added, the five minute timeout answers false and restores both the
        // restriction and the allow list.
        later(Duration.ofMinutes(5));
        assertEquals(1, first.answered);
        assertEquals(false, first.value);
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
        assertFalse(allowed().contains("com.google.android.gms"));

        // Adding a com.google account during the second attempt answers true at once and restores
        // the restriction without waiting for the timeout.
        Engine.Answer second = e.post("kiosk", "googleSignIn");
        shadowOf(accounts).addAccount(new Account("o'quvchi@gmail.com", "com.google"));
        Engine.idle();
        assertEquals(true, second.value);
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS));
        // Running past the timeout afterwards must not answer the call a second time.
        later(Duration.ofMinutes(5));
        assertEquals(1, second.answered);
        // With a Google account already present, a new sign-in answers true synchronously.
        assertEquals(true, e.call("kiosk", "googleSignIn"));
    }

    @Test
    public void volumeGuardRaisesTheRingerAndLevelsOnEachChange() {
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Everything starts silent with both streams at 0, so every raised value comes from the
        // app.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Engine.makeDeviceOwner();
        new Engine();
        // The ring level is half the stream maximum rounded up: a maximum of 7 gives ceil(3.5) =
        // 4. Music uses 0.3, so a maximum of 15 gives ceil(4.5) = 5.
        int ring = (int) Math.ceil(audio.getStreamMaxVolume(AudioManager.STREAM_RING) * 0.5);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(ring, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals((int) Math.ceil(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Lowering the ring to 1 and sending the volume change broadcast must bring the level back
        // to the computed value.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        app().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Engine.idle();
        assertEquals(ring, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void aCallThatEndsBringsTheKioskBackUntilExit() {
        Engine.makeDeviceOwner();
        Engine e = new Engine();
        TelephonyManager phone = app().getSystemService(TelephonyManager.class);
        // Ringing followed by idle is a call that has ended.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        later(Duration.ofSeconds(3));
        // Within 3 seconds MainActivity is expected to be started exactly three times, with no
        // further start queued.
        for (int i = 0; i < 3; i++) {
            assertEquals(MainActivity.class.getName(), shadowOf(e.activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertNull(shadowOf(e.activity).getNextStartedActivity());

        // After exitKiosk, the same call sequence starts nothing.
        e.call("kiosk", "exitKiosk");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        later(Duration.ofSeconds(3));
        assertNull(shadowOf(e.activity).getNextStartedActivity());
    }
}
