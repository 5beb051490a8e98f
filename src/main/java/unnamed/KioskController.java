/*
 * Runs a device-owner kiosk by building the list of packages allowed in lock task mode, applying
 * device policy restrictions and opening a few system settings screens. getLockTaskPackages builds
 * that list from several sources: this app, the system dialer, SMS, alarm and in-call UI handlers,
 * a mobile-settings handler, apps saved in preferences, assistant packages and three static
 * registries. The registry setters and applyKioskPolicy push the list to DevicePolicyManager, so
 * changes take effect in lock task mode. The registries are static volatile lists shared by every
 * instance and always replaced whole. applyKioskPolicy needs device-owner status, and
 * hideLaunchers reuses the lock-task list so launchers in it stay visible.
 */
package unnamed;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Instances carry helpers tied to one activity, while the registries and configuration below are
 * static and shared across instances.
 */
public final class KioskController {

    // ─── Static configuration ────────────────────────────────────────────────

    public static volatile boolean kioskExited;

    // SHA-256 hashes of trusted signing certificates
    public static final Set<String> trustedSignatureHashes =
            Collections.singleton("997c9c5d63e84a5024f308a615c4e4a87773a52073b0e1547a4d3b8b1081efa7");
    public static final List weightedLevels = CollectionsKt.listOf(
            new Pair<>(2, 0.5),
            new Pair<>(5, 0.5),
            new Pair<>(4, 0.5),
            new Pair<>(3, 0.3)
    );
    /**
     * Each key maps to intent actions tried in list order: "mobil" has one roaming action, and
     * "wifi" tries the panel action before the full screen. openSettingCategory returns false for
     * any key not in this map.
     */
    public static final Map settingsActionsByKey;
    /**
     * The keys openSettingCategory will try to open in its general pass; it holds the same two
     * keys as settingsActionsByKey.
     */
    public static final Set settingsKeys;
    /**
     * Twelve restrictions that applyKioskPolicy adds on top of its fixed five.
     * DISALLOW_MODIFY_ACCOUNTS is skipped while accountPackages is non-empty.
     */
    public static final List userRestrictions;

    static {
        // Built as pairs first so each key keeps an ordered action list once converted to a map.
        Pair[] rawMobileActions = new Pair[]{
                new Pair("mobil", CollectionsKt.listOf("android.settings.DATA_ROAMING_SETTINGS")),
                new Pair("wifi", CollectionsKt.listOf(
                        "android.settings.panel.action.WIFI",
                        "android.settings.WIFI_SETTINGS"))};
        settingsActionsByKey = MapsKt.toMap(rawMobileActions);
        settingsKeys = ArraysKt.toSet(new String[]{"mobil", "wifi"});

        userRestrictions = CollectionsKt.listOf(
                UserManager.DISALLOW_APPS_CONTROL, UserManager.DISALLOW_UNINSTALL_APPS,
                UserManager.DISALLOW_MODIFY_ACCOUNTS, UserManager.DISALLOW_CONFIG_CREDENTIALS,
                UserManager.DISALLOW_NETWORK_RESET, UserManager.DISALLOW_CONFIG_DATE_TIME,
                UserManager.DISALLOW_CONFIG_LOCALE, UserManager.DISALLOW_CONFIG_VPN,
                UserManager.DISALLOW_CONFIG_TETHERING, UserManager.DISALLOW_AIRPLANE_MODE,
                UserManager.DISALLOW_USB_FILE_TRANSFER, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
    }

    // ─── Kiosk registries ────────────────────────────────────────────────────

    public static volatile List callbackPackages = EmptyList.INSTANCE;
    /**
     * Packages allowed during account setup; finishAccountSetup empties this list, and while it is
     * non-empty the account restriction is left off.
     */
    public static volatile List accountPackages  = EmptyList.INSTANCE;
    /**
     * A temporary grant set by openSettingCategory while lock task is active; retryRunnable is
     * posted 180 000 ms after a successful launch.
     */
    public static volatile List timedPackages    = EmptyList.INSTANCE;
    public static final long[] delaysMs = new long[]{0L, 1000L, 2500L};

    // ─── Fields ──────────────────────────────────────────────────────────────

    public final Activity activity;
    /**
     * Holds the call-state registration; a null registration means applyKioskPolicy has not yet
     * registered or the last attempt failed.
     */
    public final PhoneStateHelper phoneStateHelper;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    public final Handler handler;
    public final RetryRunnable retryRunnable;
    /**
     * Holds the volume and ringer receiver; a non-null receiver field marks it as registered.
     */
    public final VolumeGuard volumeGuard;

    /**
     * Each helper gets this controller as a back reference, so the helpers must be built after
     * activity is assigned.
     */
    public KioskController(Activity activity) {
        this.activity = activity;
        this.phoneStateHelper = new PhoneStateHelper(this);
        this.handler = new Handler(Looper.getMainLooper());
        this.retryRunnable = new RetryRunnable(this);
        this.volumeGuard = new VolumeGuard(this);
    }

    // ─── Public state / registry methods ─────────────────────────────────────

    public static final void finishAccountSetup(Flag doneFlag, Handler handler, ValueRef timeoutHolder,
                                                KioskController controller, PermissionCallback callback) {
        // runs only once
        if (doneFlag.value) {
            return;
        }
        // The flag is set before any other work, so any later call returns at once even if the
        // policy calls below throw.
        doneFlag.value = true;
        // Cancels the pending timeout stored in timeoutHolder; its value must be a Runnable or
        // this cast throws.
        handler.removeCallbacks((Runnable) timeoutHolder.value);
        // Emptying the registry drops account packages from the array pushed on the next line.
        accountPackages = EmptyList.INSTANCE;
        try {
            ComponentName component = AdminComponents.get(controller.activity);
            // Re-adds the account restriction that applyKioskPolicy skipped while accountPackages
            // was non-empty.
            controller.getDevicePolicyManager().addUserRestriction(component, UserManager.DISALLOW_MODIFY_ACCOUNTS);
            controller.getDevicePolicyManager().setLockTaskPackages(component, controller.getLockTaskPackages());
        } catch (Exception ignored) { }
        // The callback always runs, with whether any account of type "com.google" exists, even
        // when the policy calls failed.
        callback.onResult(controller.hasGoogleAccount());
    }

    /**
     * The list is stored in any case, but it reaches the lock task allowlist here only for a
     * device owner; otherwise it waits for the next push.
     */
    public final void setCallbackPackages(List packages) {
        callbackPackages = packages;
        if (isDeviceOwner()) {
            try {
                DevicePolicyManager dpm = getDevicePolicyManager();
                dpm.setLockTaskPackages(AdminComponents.get(activity), getLockTaskPackages());
            } catch (Exception ignored) { }
        }
    }

    public final void setTimedPackages(List packages) {
        // Cancels any pending retryRunnable before replacing the list, so a delay posted for an
        // earlier grant does not fire against the new one.
        handler.removeCallbacks(retryRunnable);
        timedPackages = packages;
        if (isDeviceOwner()) {
            try {
                DevicePolicyManager dpm = getDevicePolicyManager();
                dpm.setLockTaskPackages(AdminComponents.get(activity), getLockTaskPackages());
            } catch (Exception ignored) { }
        }
    }

    // ─── Package discovery ───────────────────────────────────────────────────

    public final DevicePolicyManager getDevicePolicyManager() {
        Object service = activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // getClass() throws NullPointerException when the service is missing, so a null surfaces
        // here rather than at the caller.
        service.getClass();
        return (DevicePolicyManager) service;
    }

    public final boolean isDeviceOwner() {
        return getDevicePolicyManager().isDeviceOwnerApp(activity.getPackageName());
    }

    public final List getAssistantPackages() {
        String bard = "com.google.android.apps.bard";
        // The first assistant package is accepted outright when it is a system app or was
        // installed by the store.
        boolean trusted = isSystemOrStorePackage(bard);
        if (!trusted) {
            // otherwise accept the app only when it is signed with a trusted certificate
            Set<String> trustedHashes = trustedSignatureHashes;
            try {
                Signature[] signatures;
                PackageManager pm = activity.getPackageManager();
                // From P onward, signers come from SigningInfo: apk contents signers when there
                // are several, otherwise the full certificate history, so a match on any past
                // certificate counts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PackageInfo packageInfo = pm.getPackageInfo(bard, PackageManager.GET_SIGNING_CERTIFICATES);
                    SigningInfo signingInfo = packageInfo.signingInfo;
                    if (signingInfo == null) {
                        signatures = null;
                    } else if (signingInfo.hasMultipleSigners()) {
                        signatures = signingInfo.getApkContentsSigners();
                    } else {
                        signatures = signingInfo.getSigningCertificateHistory();
                    }
                } else {
                    PackageInfo packageInfo = pm.getPackageInfo(bard, PackageManager.GET_SIGNATURES);
                    signatures = packageInfo.signatures;
                }
                // A null result becomes an empty array, so the loop runs zero times and trusted
                // stays false.
                if (signatures == null) signatures = new Signature[0];
                for (Signature signature : signatures) {
                    // Each certificate is hashed and written as lowercase hex, two digits per
                    // byte; 32 digest bytes give 64 characters, matching the stored hash format.
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest) hex.append(String.format("%02x", b));
                    if (trustedHashes.contains(hex.toString())) {
                        trusted = true;
                        break;
                    }
                }
            } catch (Exception exception) {
            }
        }
        // Also needs a launch intent. The second package is added only when it passes
        // isSystemOrStorePackage itself; it gets no signature check. Example: first trusted and
        // launchable, second store-installed, giving a two-element list.
        if (trusted && activity.getPackageManager().getLaunchIntentForPackage(bard) != null) {
            String google = "com.google.android.googlequicksearchbox";
            if (isSystemOrStorePackage(google)) {
                return CollectionsKt.listOf(bard, google);
            }
            return CollectionsKt.listOf(bard);
        } else {
            return EmptyList.INSTANCE;
        }
    }

    public final boolean hasGoogleAccount() {
        try {
            AccountManager accountManager = AccountManager.get(activity);
            Account[] arr = accountManager.getAccountsByType("com.google");
            // True when at least one account exists; any exception, such as a missing permission,
            // gives false.
            return !(arr.length == 0);
        } catch (Exception ignored) {
            return false;
        }
    }

    public final boolean isSystemOrStorePackage(String packageName) {
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // Passes on the system flag or on the store installer name; a package that is not
            // installed throws and gives false.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || Intrinsics.areEqual(pm.getInstallerPackageName(packageName), "com.android.vending");
        } catch (Exception ignored) {
            return false;
        }
    }

    // ─── Launch helpers ──────────────────────────────────────────────────────

    public final boolean launchPackageOrIntent(String pkg, Intent mainIntent) {
        // A null package gives false without trying anything.
        if (pkg != null) {
            Activity activity = this.activity;
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                // With no launcher intent, the caller's mainIntent is restricted to pkg;
                // setPackage changes that same Intent object, not a copy.
                intent = mainIntent.setPackage(pkg);
            }
            // The new-task flag is added on both branches before starting.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | SecurityException unused) {
            }
        }
        return false;
    }

    public final boolean startIntentInPackage(String action, String pkg) {
        // Same contract as launchPackageOrIntent but for an explicit action: true only when
        // startActivity did not throw.
        Intent intent = new Intent(action).setPackage(pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException unused) {
        }
        return false;
    }

    public final String resolveActionPackage(String action) {
        try {
            PackageManager pm = activity.getPackageManager();
            Intent intent = new Intent(action);
            // The default handler is checked first, then every matching activity, so a system
            // default wins over other system handlers.
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String defaultPackage = resolveInfo != null && resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
            List packageList = defaultPackage != null ? CollectionsKt.listOf(defaultPackage) : EmptyList.INSTANCE;
            Iterable<ResolveInfo> query = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            Collection destination = new ArrayList();
            Iterator iterator = query.iterator();
            while (iterator.hasNext()) {
                ResolveInfo item = (ResolveInfo) iterator.next();
                String pkg = item.activityInfo != null ? item.activityInfo.packageName : null;
                if (pkg != null) destination.add(pkg);
            }
            List combined = CollectionsKt.plus(packageList, destination);

            ArrayList result = new ArrayList();
            Iterator iterator2 = combined.iterator();
            while (iterator2.hasNext()) {
                Object element = iterator2.next();
                // "android" is dropped because the resolver reports the platform package for its
                // chooser when no single default exists.
                if (!Intrinsics.areEqual(element, "android")) {
                    result.add(element);
                }
            }

            Iterator iterator3 = result.iterator();
            while (iterator3.hasNext()) {
                String item = (String) iterator3.next();
                // Returns the first candidate that is a system app. Example: default com.x is not
                // system, matches are [com.x, com.y] with com.y system, so com.y is returned.
                // Duplicates are harmless.
                String filtered = filterSystemPackage(item);
                if (filtered != null) return filtered;
            }
        } catch (Exception ignored) {
        }
        // No system handler, or any exception, gives null.
        return null;
    }

    // ─── User app list ───────────────────────────────────────────────────────

    public final ArrayList getUserAppEntries() {
        Context ctx = activity;
        PackageManager pm = ctx.getPackageManager();
        // Reads the user-chosen package set from the same preferences file used for the launcher
        // and token keys.
        SharedPreferences prefs = ctx.getSharedPreferences("alojon_kiosk", Context.MODE_PRIVATE);
        Set emptySet = EmptySet.INSTANCE;
        Set<String> callbacks = prefs.getStringSet("qoshimcha_ilovalar", emptySet);
        if (callbacks == null) callbacks = emptySet;
        // Sorting makes the result ordered by package name, whatever order the stored set had.
        Iterable<String> packages = CollectionsKt.sorted(callbacks);
        Collection<Pair<String, String>> collection = new ArrayList();
        Iterator<String> it = packages.iterator();
        while (it.hasNext()) {
            Pair<String, String> element;
            String pkg = it.next();
            try {
                Intent intent = pm.getLaunchIntentForPackage(pkg);
                // Packages with no launcher intent are skipped; uninstalled ones throw
                // NameNotFoundException and are skipped too.
                if (intent != null) {
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    CharSequence label = pm.getApplicationLabel(info);
                    String string = label.toString();
                    element = new Pair<>(pkg, string);
                } else {
                    element = null;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                element = null;
            }
            if (element != null) collection.add(element);
        }
        // The cast holds because collection was created as an ArrayList of (package, label) pairs.
        return (ArrayList) collection;
    }

    // ─── Lock task management ─────────────────────────────────────────────────

    public final boolean isLockTaskActive() {
        Object activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE);
        // True for any state other than NONE, so both locked and pinned modes count as active.
        return ((ActivityManager) activityManager).getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    public final String[] getLockTaskPackages() {
        String string = activity.getPackageName();
        String[] arrayOf = new String[]{string};
        // A LinkedHashSet collapses duplicates and keeps insertion order, so this app's own
        // package is always first in the result.
        Set mutableSet = new LinkedHashSet(MapsKt.mapCapacity(1));
        mutableSet.add(arrayOf[0]);
        TelecomManager telecomManager = activity.getSystemService(TelecomManager.class);
        // The default dialer and SMS app are added only if they are system apps;
        // filterSystemPackage returns null otherwise.
        String filtered = filterSystemPackage(telecomManager != null ? telecomManager.getDefaultDialerPackage() : null);
        if (filtered != null) mutableSet.add(filtered);
        String smsPkg = Telephony.Sms.getDefaultSmsPackage(activity);
        String filteredSms = filterSystemPackage(smsPkg);
        if (filteredSms != null) mutableSet.add(filteredSms);
        String alarmPackage = getAlarmPackage();
        if (alarmPackage != null) mutableSet.add(alarmPackage);

        // system in-call UI services
        Collection it;
        try {
            Iterable query = activity.getPackageManager()
                    .queryIntentServices(new Intent("android.telecom.InCallService"), PackageManager.GET_META_DATA);

            Collection destination = new ArrayList();
            Iterator iterator = query.iterator();
            while (iterator.hasNext()) {
                ResolveInfo item = (ResolveInfo) iterator.next();
                ServiceInfo serviceInfo = item.serviceInfo;
                if (serviceInfo != null) destination.add(serviceInfo);
            }
            Iterable collection2 = destination;
            destination = new ArrayList();
            Iterator iterator2 = collection2.iterator();
            while (iterator2.hasNext()) {
                Object element2 = iterator2.next();
                ServiceInfo si = (ServiceInfo) element2;
                ApplicationInfo appInfo = si.applicationInfo;
                // Only system services whose metadata marks them as in-call UI are kept, so the
                // call screen can appear during lock task mode.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    BaseBundle meta = si.metaData;
                    if (meta != null) {
                        if (meta.getBoolean("android.telecom.IN_CALL_SERVICE_UI")) {
                            destination.add(element2);
                        }
                    }
                }
            }

            Collection uiServices = destination;
            destination = new ArrayList(uiServices.size());
            Iterator iterator3 = uiServices.iterator();
            while (iterator3.hasNext()) {
                Object element3 = iterator3.next();
                ServiceInfo si2 = (ServiceInfo) element3;
                String pkgName = si2.packageName;
                destination.add(pkgName);
            }
            it = destination;
        } catch (Exception ignored) {
            // A failed query adds nothing rather than aborting the whole list.
            it = EmptyList.INSTANCE;
        }
        mutableSet.addAll(it);

        List mobilActions = (List) settingsActionsByKey.get("mobil");
        // The static map defines "mobil", so the throw is not reached with the current
        // configuration.
        if (mobilActions == null && !settingsActionsByKey.containsKey("mobil"))
            throw new NoSuchElementException("Key mobil is missing in the map.");

        Iterator iterator4 = mobilActions.iterator();
        while (iterator4.hasNext()) {
            String action = (String) iterator4.next();
            String pkg = resolveActionPackage(action);
            String settingsResolve = pkg;
            String systemResolve = null;
            if (settingsResolve != null) {
                String settingsPkg = resolveActionPackage("android.settings.SETTINGS");
                String settingsPkg2 = settingsPkg;
                // A mobile handler is added only when it differs from the package behind the main
                // settings action, so allowing the roaming screen does not also allow the whole
                // settings app.
                if (settingsResolve.equals(settingsPkg2)) systemResolve = null;
                else systemResolve = settingsResolve;
            }
            if (systemResolve != null) mutableSet.add(systemResolve);
        }

        ArrayList userApps = getUserAppEntries();
        Iterator iterator5 = userApps.iterator();
        Collection destination2 = new ArrayList(userApps.size());
        while (iterator5.hasNext()) {
            destination2.add(((Pair) iterator5.next()).getFirst());
        }
        // Adds the package names of the saved user apps that still have a launcher intent.
        mutableSet.addAll(destination2);

        mutableSet.addAll(getAssistantPackages());
        mutableSet.addAll(callbackPackages);
        mutableSet.addAll(accountPackages);
        mutableSet.addAll(timedPackages);

        // Resulting order is: own, dialer, SMS, alarm, in-call UI, mobile settings, user apps,
        // assistant, then the callback, account and timed registries.
        return (String[]) mutableSet.toArray(new String[0]);
    }

    // ─── Alarm ───────────────────────────────────────────────────────────────

    public final String getAlarmPackage() {
        try {
            PackageManager pm = activity.getPackageManager();
            Intent intent = new Intent("android.intent.action.SHOW_ALARMS");
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // Same selection as resolveActionPackage, for the show-alarms action: the first system
            // handler, with the default tried first, or null.
            String defaultPackage = resolveInfo != null && resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
            List packageList = defaultPackage != null ? CollectionsKt.listOf(defaultPackage) : EmptyList.INSTANCE;

            Iterable<ResolveInfo> query = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            Collection destination = new ArrayList();
            Iterator iterator = query.iterator();
            while (iterator.hasNext()) {
                ResolveInfo item = (ResolveInfo) iterator.next();
                String pkg = item.activityInfo != null ? item.activityInfo.packageName : null;
                if (pkg != null) destination.add(pkg);
            }
            List combined = CollectionsKt.plus(packageList, destination);

            ArrayList result = new ArrayList();
            Iterator iterator2 = combined.iterator();
            while (iterator2.hasNext()) {
                Object element = iterator2.next();
                if (!Intrinsics.areEqual(element, "android")) {
                    result.add(element);
                }
            }

            Iterator iterator3 = result.iterator();
            while (iterator3.hasNext()) {
                String item = (String) iterator3.next();
                String filtered = filterSystemPackage(item);
                if (filtered != null) return filtered;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // ─── Kiosk policy ────────────────────────────────────────────────────────

    public final void applyKioskPolicy() {
        // Without device-owner status the method returns before any policy call.
        if (!isDeviceOwner()) return;

        ComponentName component = AdminComponents.get(activity);

        DevicePolicyManager dpm = getDevicePolicyManager();
        // The allowlist is pushed before the other policies; these calls are not wrapped, so a
        // failure here aborts the whole method.
        dpm.setLockTaskPackages(component, getLockTaskPackages());

        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.P) {
            // R and later pass 81 as the feature bitmask; P and Q pass 17.
            int flags = sdkInt >= Build.VERSION_CODES.R ? 81 : 17;
            dpm.setLockTaskFeatures(component, flags);
        }

        dpm.addUserRestriction(component, UserManager.DISALLOW_SAFE_BOOT);
        dpm.addUserRestriction(component, UserManager.DISALLOW_FACTORY_RESET);
        dpm.addUserRestriction(component, UserManager.DISALLOW_ADD_USER);
        dpm.addUserRestriction(component, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        dpm.addUserRestriction(component, UserManager.DISALLOW_CREATE_WINDOWS);

        // Example: with accountPackages = ["a"] the account restriction is skipped and the other
        // 11 of the 12 listed restrictions are added.
        boolean allowAccounts = !accountPackages.isEmpty();
        Iterator<String> it = userRestrictions.iterator();
        while (it.hasNext()) {
            String restriction = it.next();
            if (Intrinsics.areEqual(restriction, UserManager.DISALLOW_MODIFY_ACCOUNTS) && allowAccounts) {
                // skip
            } else {
                dpm.addUserRestriction(component, restriction);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = activity;
            Boolean tokenActive = null;

            try {
                // keep a reset-password token so the keyguard can be cleared
                SharedPreferences prefs = context.getSharedPreferences("alojon_kiosk", Context.MODE_PRIVATE);
                // The token is stored Base64-encoded with NO_WRAP, and decoding uses the same
                // flag.
                String encodedToken = prefs.getString("parol_tokeni", null);
                byte[] token = encodedToken != null ? Base64.decode(encodedToken, Base64.NO_WRAP) : null;
                // A new 32-byte random token is made when none is stored or the platform reports
                // the stored one as inactive; it is saved only if registration succeeded.
                if (token == null || !dpm.isResetPasswordTokenActive(component)) {
                    token = new byte[32];
                    new SecureRandom().nextBytes(token);
                    boolean created = dpm.setResetPasswordToken(component, token);
                    if (created) {
                        prefs.edit().putString("parol_tokeni", Base64.encodeToString(token, Base64.NO_WRAP)).apply();
                    }
                }
                // tokenActive stays null when there is no KeyguardManager or the device has no
                // secure lock, so resetPassword runs only with a secure lock and an active token.
                KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
                if (keyguardManager != null) {
                    boolean deviceSecure = keyguardManager.isDeviceSecure();
                    if (deviceSecure) {
                        tokenActive = dpm.isResetPasswordTokenActive(component);
                    }
                }
                if (Intrinsics.areEqual(tokenActive, true)) {
                    ResetTokenHelper.resetPassword(dpm, component, token);
                }
                // Any exception above skips this call as well, because the whole block shares one
                // catch.
                dpm.setKeyguardDisabled(component, true);
            } catch (Exception ignored) {
            }
        }

        VolumeGuard guard = this.volumeGuard;
        // prepare runs on every call, but the receiver is registered only once; a failed
        // registration leaves receiver null so the next call tries again.
        guard.prepare();
        if (guard.receiver == null) {
            StateReceiver receiver = new StateReceiver(1, guard);
            IntentFilter volumeFilter = new IntentFilter();
            volumeFilter.addAction("android.media.RINGER_MODE_CHANGED");
            volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            int receiverSdk = Build.VERSION.SDK_INT;
            Context guardContext = guard.controller.activity;
            try {
                if (receiverSdk >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 and later registration goes through the helper; older releases use
                    // the plain two-argument call.
                    Api33Helper.registerReceiver(guardContext, receiver, volumeFilter);
                } else {
                    guardContext.registerReceiver(receiver, volumeFilter);
                }
                guard.receiver = receiver;
            } catch (Exception ignored) {
                guard.receiver = null;
            }
        }

        // Runs after the allowlist push, and hideLaunchers recomputes the same package set to
        // decide which launchers to keep.
        hideLaunchers(dpm, component, true);

        String[] captureAndPhonePermissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        String[] permissionGroupsList = captureAndPhonePermissions;
        int n = permissionGroupsList.length;
        for (int i = 0; i < n; ++i) {
            String permissionGroup = permissionGroupsList[i];
            // Each permission has its own try, so a failure on one still lets the other be
            // granted.
            try {
                String permission = permissionGroup;
                String appPackage = activity.getPackageName();
                dpm.setPermissionGrantState(component, appPackage, permission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            } catch (Exception ignored) {
            }
        }

        // listen for call state changes once
        PhoneStateHelper helper = phoneStateHelper;
        KioskController owner = helper.controller;
        // Must come after the permission grant above, which lets a fresh policy run pass this
        // READ_PHONE_STATE check. A non-null registration stops double registration.
        if (helper.registration == null
                && owner.activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = owner.activity.getSystemService(TelephonyManager.class);
            if (telephonyManager != null) {
                try {
                    Object registration;
                    // API 31 and later use TelephonyCallback on the main executor; older releases
                    // use PhoneStateListener with the call-state mask.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        CallStateCallback callback = new CallStateCallback(helper);
                        registration = callback;
                        telephonyManager.registerTelephonyCallback(owner.activity.getMainExecutor(), callback);
                    } else {
                        CallStateListener listener = new CallStateListener(helper);
                        registration = listener;
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                    helper.registration = registration;
                } catch (Exception ignored) {
                    // On failure the field is reset to null so a later applyKioskPolicy call tries
                    // again.
                    helper.registration = null;
                }
            }
        }

        String alias = "uz.alojon.planshet.HomeAlias";
        try {
            PackageManager pm = activity.getPackageManager();
            ComponentName homeAlias = new ComponentName(activity.getPackageName(), alias);
            // Enables the home alias component; DONT_KILL_APP keeps the running process alive
            // through the change.
            pm.setComponentEnabledSetting(homeAlias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception ignored) {
        }
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName component2 = new ComponentName(activity.getPackageName(), alias);
            // Makes the alias the persistent preferred handler for MAIN with HOME and DEFAULT, so
            // home presses resolve to this app.
            dpm.addPersistentPreferredActivity(component, filter, component2);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hiding stores each launcher it hid under one preferences key; unhiding reads that key,
     * unhides each entry and removes the key.
     */
    public final void hideLaunchers(DevicePolicyManager devicePolicyManager, ComponentName componentName, boolean hide) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("alojon_kiosk", Context.MODE_PRIVATE);
        Set<String> emptySet = EmptySet.INSTANCE;
        try {
            List<ResolveInfo> queryIntentActivities;
            if (hide) {
                // Launchers whose package is in the lock-task set are never hidden, and this
                // recomputes that set with a fresh getLockTaskPackages call.
                Set set = ArraysKt.toSet(getLockTaskPackages());
                Intent addCategory = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
                // MATCH_ALL, so launchers that are not enabled by default are also found.
                queryIntentActivities = activity.getPackageManager().queryIntentActivities(addCategory, PackageManager.MATCH_ALL);
                ArrayList arrayList = new ArrayList();
                for (Object obj : queryIntentActivities) {
                    // Results with negative priority are left out and are never hidden.
                    if (((ResolveInfo) obj).priority >= 0) {
                        arrayList.add(obj);
                    }
                }
                ArrayList arrayList2 = new ArrayList(arrayList.size());
                for (Object obj2 : arrayList) {
                    arrayList2.add(((ResolveInfo) obj2).activityInfo.packageName);
                }
                ArrayList arrayList3 = new ArrayList();
                for (Object obj3 : arrayList2) {
                    if (!set.contains((String) obj3)) {
                        arrayList3.add(obj3);
                    }
                }
                Set<String> otherLaunchers = CollectionsKt.toSet(arrayList3);
                Set<String> stringSet = sharedPreferences.getStringSet("yashirin_launcherlar", emptySet);
                if (stringSet == null) {
                    stringSet = emptySet;
                }
                // Copied because the set from getStringSet must not be modified in place. Earlier
                // entries are kept, so names hidden by earlier calls stay recorded.
                Set<String> linkedHashSet = new LinkedHashSet(stringSet);
                for (String str : otherLaunchers) {
                    // Only launchers the call actually hid are recorded. Example: L1 hides and L2
                    // returns false, so the stored set gains only L1.
                    if (devicePolicyManager.setApplicationHidden(componentName, str, true)) {
                        linkedHashSet.add(str);
                    }
                }
                sharedPreferences.edit().putStringSet("yashirin_launcherlar", linkedHashSet).apply();
                return;
            }
            Set<String> stringSet2 = sharedPreferences.getStringSet("yashirin_launcherlar", emptySet);
            if (stringSet2 != null) {
                emptySet = stringSet2;
            }
            for (String str2 : emptySet) {
                devicePolicyManager.setApplicationHidden(componentName, str2, false);
            }
            // The key is removed only after every entry was unhidden; an exception partway keeps
            // the stored set for a later retry.
            sharedPreferences.edit().remove("yashirin_launcherlar").apply();
        } catch (Exception ignored) {
        }
    }

    // ─── Settings helpers ────────────────────────────────────────────────────

    public final boolean openSettingCategory(String key) {
        List actions = (List) settingsActionsByKey.get(key);
        // A key missing from settingsActionsByKey gives false.
        if (actions == null) return false;
        // For "mobil", a handler other than the main settings package is started directly;
        // getLockTaskPackages already allows it, so no timed grant is needed.
        if (key.equals("mobil")) {
            Iterator iterator = actions.iterator();
            while (iterator.hasNext()) {
                String action = (String) iterator.next();
                String resolved = resolveActionPackage(action);
                String pkg = resolved != null && resolved.equals(resolveActionPackage("android.settings.SETTINGS")) ? null : resolved;
                if (pkg == null) continue;
                if (startIntentInPackage(action, pkg)) return true;
            }
        }
        // General pass for both keys: try each action in order until one starts.
        if (settingsKeys.contains(key)) {
            Iterator iterator3 = actions.iterator();
            while (iterator3.hasNext()) {
                String action = (String) iterator3.next();
                String resolved = resolveActionPackage(action);
                String pkg = resolved;
                // No system handler for this action, so the next one is tried.
                if (pkg == null) {
                    continue;
                } else if (!isLockTaskActive()) {
                    // Outside lock task the screen is simply started.
                    if (startIntentInPackage(action, pkg)) return true;
                } else if (isDeviceOwner()) {
                    // allow the settings package in lock task mode for a limited time
                    setTimedPackages(CollectionsKt.listOf(pkg));
                    if (startIntentInPackage(action, pkg)) {
                        Handler handler = this.handler;
                        RetryRunnable r = retryRunnable;
                        // After a successful start, retryRunnable runs 180 000 ms (three minutes)
                        // later on the main thread.
                        handler.postDelayed(r, 180000L);
                        return true;
                    }
                    // The start failed, so the temporary grant is withdrawn before trying the next
                    // action. In lock task mode without device-owner status the action is skipped.
                    setTimedPackages(EmptyList.INSTANCE);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the name only when the package is installed with the system flag; null, missing or
     * non-system packages give null, so it acts as a filter for the handler lookups.
     */
    public final String filterSystemPackage(String packageName) {
        if (packageName != null) {
            try {
                ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, 0);
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) return packageName;
            } catch (PackageManager.NameNotFoundException ex) {
            }
        }
        return null;
    }
}
