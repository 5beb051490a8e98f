/*
 * Wires this activity to native calls: onCreate opens eight method channels named
 * uz.alojon.planshet/<name>, each served by a NativeCallHandler whose group number is the name's
 * array index, plus a separate hodisa channel that only sends events outward. Kiosk, Bluetooth
 * scanning and text-to-speech helpers are built lazily through LazyValue with MainActivityInit
 * selectors 0, 3 and 4. onResume reapplies kiosk policy and lock task, and onNewIntent handles
 * taps on the alarm notification. onDestroy tears down kiosk receivers, Bluetooth scanning, TTS
 * and speech recognition in that order before calling super.
 */
package uz.alojon.planshet;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.Budilnik;
import unnamed.Codec;
import unnamed.DeviceScanner;
import unnamed.KioskController;
import unnamed.LazyValue;
import unnamed.MainActivityInit;
import unnamed.NativeCallHandler;
import unnamed.PermissionCallback;
import unnamed.SpeechHolder;
import unnamed.StateReceiver;
import unnamed.Uninitialized;
import unnamed.VolumeGuard;

public final class MainActivity extends BaseActivity {

    /**
     * Keeps the channel at index 2 (tarmoq) reachable from other code; the other seven channels
     * get no field.
     */
    public Codec webChannel;
    /**
     * Set to null at the start of onDestroy, so the install listener and onNewIntent stop sending
     * events once teardown begins.
     */
    public Codec eventChannel;     // tashqi holat eventlari (budilnik ochildi va h.k.)

    /**
     * Built on the first getKiosk call; onResume calls it, so the controller exists from the first
     * resume at the latest.
     */
    public final LazyValue kioskLazy = new LazyValue(new MainActivityInit(0, this));
    public final KioskController getKiosk() { return (KioskController) kioskLazy.get(); }
    public final LazyValue bluetoothLazy = new LazyValue(new MainActivityInit(3, this));
    public final DeviceScanner getBluetooth() { return (DeviceScanner) bluetoothLazy.get(); }
    /**
     * Unlike the kiosk and Bluetooth helpers it has no getter, and onDestroy checks ttsLazy.value
     * against Uninitialized.VALUE so it never builds a speech engine just to shut it down.
     */
    public final LazyValue ttsLazy = new LazyValue(new MainActivityInit(4, this));

    public SpeechRecognizer speechRecognizer;
    /**
     * stopSpeech increments this on every call, even when no recognizer exists.
     */
    public int speechSession;
    /** Set when the current recognizer is ready for speech; cleared when a new one starts. */
    public boolean ready;
    public boolean kioskSozlandi;
    /**
     * One-shot: onRequestPermissionsResult calls it for request code 4101 and then clears it.
     */
    public PermissionCallback permissionCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One channel per NativeCallHandler group, numbered as its channel.
        String[] kanallar = {"ilova", "qurilma", "tarmoq", "kiosk", "yuklash", "ovoz", "budilnik", "aloqa"};
        // The loop index is both the handler group number and the array position, so reordering
        // the names changes which handler serves which channel.
        for (int n = 0; n < kanallar.length; n++) {
            Codec kanal = new Codec(this, "uz.alojon.planshet/" + kanallar[n]);
            kanal.setMethodCallHandler(new NativeCallHandler(n, this));
            if (n == 2) webChannel = kanal;
        }
        eventChannel = new Codec(this, "uz.alojon.planshet/hodisa");
        // O'rnatish holati UI ga hodisa kanali orqali boradi.
        AppState.statusListener = (status, xabar) -> {
            Codec channel = eventChannel;
            if (channel != null) {
                channel.invokeMethod("ornatish", MapsKt.mapOf(
                        new Pair("status", status), new Pair("xabar", xabar)), null);
            }
        };
    }

    @Override
    public final void onNewIntent(Intent input) {
        super.onNewIntent(input);
        // A tap on the alarm notification arrives here when this activity is already on top,
        // because that intent carries FLAG_ACTIVITY_SINGLE_TOP.
        if ("uz.alojon.planshet.BUDILNIK_OCHILDI".equals(input.getAction())) {
            // Budilnik bildirishnomasi bosildi — tovushni to'xtatamiz va "ochildi" eventini yuboramiz.
            Context app = getApplicationContext();
            Budilnik.budilnikOchildi(app);
            Codec channel = eventChannel;
            if (channel != null) {
                channel.invokeMethod("ochildi", null, null);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored and leave permissionCallback in place for the 4101
        // result.
        if (requestCode != 4101) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        if (callback != null) {
            // Only the first permission's result counts; an empty grantResults array, as for an
            // interrupted request, reports false.
            callback.onResult(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        permissionCallback = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        KioskController kiosk = getKiosk();
        // The pending retry is cancelled and timedPackages is reset to an empty list before kiosk
        // mode is decided again, so an earlier retry cannot run alongside this pass.
        kiosk.handler.removeCallbacks(kiosk.retryRunnable);
        KioskController.timedPackages = EmptyList.INSTANCE;

        // Asosiy: hamisha kiosk holatida bo'lamiz
        if (!KioskController.kioskExited && kiosk.isDeviceOwner()) {
            kiosk.applyKioskPolicy();
            if (!kiosk.isLockTaskActive()) {
                try { kiosk.activity.startLockTask(); } catch (Exception ignored) {}
            }
        }
    }

    @Override
    public final void onDestroy() {
        eventChannel = null;

        // Holat runnable'lari va qabul qiluvchilar
        KioskController kiosk = getKiosk();
        kiosk.phoneStateHelper.stop();
        VolumeGuard holder = kiosk.volumeGuard;
        StateReceiver kioskReceiver = holder.receiver;
        // The field is nulled before unregistering so a second teardown skips it; the exception
        // thrown for a receiver that was never registered is swallowed.
        if (kioskReceiver != null) {
            holder.receiver = null;
            try {
                holder.controller.activity.unregisterReceiver(kioskReceiver);
            } catch (Exception ignored) {}
        }
        kiosk.handler.removeCallbacks(kiosk.retryRunnable);

        // getBluetooth builds the scanner here if it was never used, unlike the TTS check below.
        DeviceScanner scanner = getBluetooth();
        scanner.stop();
        StateReceiver scanReceiver = scanner.receiver;
        if (scanReceiver != null) {
            try {
                scanner.getContext().unregisterReceiver(scanReceiver);
            } catch (Exception ignored) {}
        }
        // Cleared whether or not unregistering succeeded.
        scanner.receiver = null;
        try {
            BluetoothAdapter adapter = scanner.getBluetoothAdapter();
            // Any exception here, such as a SecurityException when Bluetooth permission is
            // missing, is ignored so the rest of teardown still runs.
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (Exception ignored) {}

        // TTS faqat yaratilgan bo'lsa to'xtatiladi
        if (ttsLazy.value != Uninitialized.VALUE) {
            // speech.reset runs before the engine itself is stopped and shut down.
            SpeechHolder speech = (SpeechHolder) ttsLazy.get();
            speech.reset();
            TextToSpeech tts = speech.tts;
            tts.stop();
            tts.shutdown();
        }
        AppState.statusListener = null;
        stopSpeech();
        super.onDestroy();
    }

    public final void stopSpeech() {
        speechSession++;
        if (speechRecognizer != null) {
            // The field is cleared before cancel and destroy, so a recognizer that throws while
            // closing is still dropped.
            SpeechRecognizer temp = speechRecognizer;
            speechRecognizer = null;
            try { temp.cancel(); temp.destroy(); } catch (Exception ignored) {}
        }
    }
}
