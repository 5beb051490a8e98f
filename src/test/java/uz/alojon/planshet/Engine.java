/*
 * Stands in for the UI side of the app in Robolectric tests. Each instance starts MainActivity and
 * sets itself as the uiListener, so calls the app makes to the UI are recorded. It sends calls
 * into the app's channels and runs the main looper until the CallResult is answered. Static
 * helpers reach the application, the DevicePolicyManager and the admin component, make the app
 * device owner, idle the main looper and install fake packages. call() is the usual entry and
 * fails the test unless exactly one success comes back.
 */
package uz.alojon.planshet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.EmptyList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AdminComponents;
import unnamed.CallData;
import unnamed.CallHandler;
import unnamed.CallResult;
import unnamed.KioskController;

/** Plays the UI engine in tests: starts MainActivity and sends calls through its channels. */
public final class Engine implements CallHandler {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** What the app sent to the UI, in order. */
    public final List<CallData> events = new ArrayList<>();

    /** Starts the app as a fresh process would, with the kiosk registries at their start values. */
    public Engine() {
        // These statics live outside the activity, so they are set before setup() runs the
        // activity's creation.
        KioskController.kioskExited = false;
        KioskController.accountPackages = EmptyList.INSTANCE;
        KioskController.timedPackages = EmptyList.INSTANCE;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Only calls made after this point are recorded; anything sent to the UI during setup() is
        // not in events.
        activity.uiListener = this;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static DevicePolicyManager dpm() {
        return app().getSystemService(DevicePolicyManager.class);
    }

    public static ComponentName admin() {
        return AdminComponents.get(app());
    }

    public static void makeDeviceOwner() {
        shadowOf(dpm()).setDeviceOwner(admin());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs a package with one activity; each action starts an intent filter of that activity
     * (with the default category) and each "android.intent.category." name adds to the last one.
     */
    public static void install(String pkg, boolean system, String... actionsAndCategories) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Asosiy");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = null;
        // Categories must follow an action. For example, (A, android.intent.category.HOME, B)
        // gives two filters: A with DEFAULT and HOME, then B with DEFAULT.
        for (String name : actionsAndCategories) {
            if (name.startsWith("android.intent.category.")) {
                filter.addCategory(name);
                continue;
            }
            // The previous filter is complete once the next action starts, so it is added here;
            // the last one is added after the loop.
            if (filter != null) shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
            filter = new IntentFilter(name);
            filter.addCategory("android.intent.category.DEFAULT");
        }
        if (filter != null) shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Override
    public void onCall(CallData call, CallResult result) {
        // Records the call and never answers its result.
        events.add(call);
    }

    /** The arguments of the last event with this method, or fails when none was sent. */
    public Object event(String method) {
        // Searching from the end returns the newest match, whose arguments may be null.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (method.equals(events.get(i).first)) return events.get(i).second;
        }
        throw new AssertionError("no event " + method + " in " + events.size());
    }

    /** One call's answers; answered holds how many came. */
    public static final class Answer implements CallResult {
        /**
         * Counted so call() can tell one answer from none or several.
         */
        public int answered;
        public Object value;
        public String error;

        @Override public void success(Object result) { answered++; value = result; }
        @Override public void error(String code, String message, Object details) { answered++; error = code; }
        @Override public void notImplemented() { answered++; error = "notImplemented"; }
    }

    private static Map<String, Object> arguments(Object... keyValues) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        // Keys and values alternate, so an odd count runs out of range; LinkedHashMap keeps the
        // given order.
        for (int i = 0; i < keyValues.length; i += 2) arguments.put((String) keyValues[i], keyValues[i + 1]);
        return arguments;
    }

    /** Sends a call and runs what it posted at once, without waiting for an answer. */
    public Answer post(String channel, String method, Object... keyValues) {
        Answer answer = new Answer();
        activity.send("uz.alojon.planshet/" + channel, method, arguments(keyValues), answer);
        // A single idle runs only what is already queued on the main looper; answers posted later
        // from another thread are not waited for.
        idle();
        return answer;
    }

    /** Sends a call and returns its answer, waited for up to 5 s. */
    public Answer send(String channel, String method, Map<String, Object> arguments) {
        Answer answer = new Answer();
        activity.send("uz.alojon.planshet/" + channel, method, arguments, answer);
        // Work on other threads posts its answer to the main looper, so the loop keeps idling and
        // yielding until an answer arrives or 5 s pass. On timeout, answered is still 0.
        long end = System.currentTimeMillis() + 5000;
        do {
            idle();
            Thread.yield();
        } while (answer.answered == 0 && System.currentTimeMillis() < end);
        return answer;
    }

    /** The success value of a call (channel, method, key, value, ...) that is answered once. */
    public Object call(String channel, String method, Object... keyValues) {
        Answer answer = send(channel, method, arguments(keyValues));
        // An error fails with its code before the count is checked; a timeout leaves answered at 0
        // and fails the count check.
        if (answer.error != null) fail(method + ": " + answer.error);
        assertEquals(method + " answered", 1, answer.answered);
        return answer.value;
    }
}
