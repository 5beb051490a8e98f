/*
 * Dispatches method calls coming from a host UI layer to Android platform features. The group of
 * operations is chosen by the channel number fixed at construction, and the operation within it by
 * the call's method name in call.first. The groups cover the package version code and an install
 * task, free storage and keep-screen-on, connectivity and speech recognition, lock-task kiosk
 * control, a download service, alarm scheduling, text-to-speech and audio playback, and by default
 * Bluetooth and Wi-Fi management. Most branches answer at once through CallResult. Several instead
 * hand the result to another object that answers later: a worker thread given a main-looper
 * handler, a permission callback stored on the activity, an account callback, or media-player
 * listeners. Shared state lives on MainActivity, KioskController static fields and the lazily
 * obtained SpeechHolder.
 */
package unnamed;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.AlarmClock;
import android.provider.Telephony;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import uz.alojon.planshet.MainActivity;
import uz.alojon.planshet.YuklashXizmati;

/**
 * Native kanallar chaqiruvlarini bajaradi; {@link #channel} qaysi kanal ekanini tanlaydi.
 */
public final class NativeCallHandler implements CallHandler {

    /**
     * Host activity, used as the Context in every branch and as the owner of shared state: the
     * permission callback, speech session and recognizer, the Bluetooth/Wi-Fi scanner, the kiosk
     * controller and the lazy speech holder.
     */
    public final MainActivity activity;
    /**
     * Selects the operation group in onCall. Values 0 to 6 have explicit cases, and any other
     * value falls into the default Bluetooth/Wi-Fi group.
     */
    public final int channel;

    /**
     * Both fields are final, so one handler instance always serves exactly one channel for its
     * lifetime.
     */
    public NativeCallHandler(int channel, MainActivity activity) {
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onCall(CallData call, CallResult result) {
        switch (channel) {
            case 0: {
                Context aktiv = activity;
                switch ((String) call.first) {
                    case "joriy": {
                        PackageInfo info;
                        try {
                            // Reads the app's own PackageInfo with flags 0. NameNotFoundException
                            // is a checked exception, so it is passed through rethrow and escapes
                            // onCall unchecked instead of becoming an error reply.
                            info = aktiv.getPackageManager()
                                    .getPackageInfo(aktiv.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            throw rethrow(e);
                        }
                        // On API 28 and later getLongVersionCode also carries the major version in
                        // its upper 32 bits. Older releases only have the int versionCode, which
                        // is widened to long, so a versionCode of 42 is returned as 42L.
                        long kod = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                ? info.getLongVersionCode()
                                : info.versionCode;
                        result.success(kod);
                        break;
                    }
                    case "ornat": {
                        String yol = (String) call.argument("yol");
                        // Without a "yol" path the reply is false immediately and no thread is
                        // started.
                        if (yol == null) {
                            result.success(false);
                            break;
                        }
                        // The task gets the application context rather than the activity, so it
                        // does not depend on the activity's lifetime while it runs on its own
                        // thread.
                        Context dastur = aktiv.getApplicationContext();
                        Handler asosiy = new Handler(Looper.getMainLooper());
                        // The result object is handed to InstallTask together with a main-looper
                        // handler, so no reply is sent here and the answer comes from the task.
                        new Thread(new InstallTask(dastur, yol, asosiy, result)).start();
                        break;
                    }
                    default:
                        result.notImplemented();
                }
                break;
            }
            case 1: {
                switch ((String) call.first) {
                    case "bosJoy": {
                        String papka = (String) call.argument("papka");
                        // A missing "papka" argument falls back to the app's internal files
                        // directory.
                        if (papka == null) papka = activity.getFilesDir().getPath();
                        try {
                            // StatFs throws IllegalArgumentException for a path it cannot stat.
                            // That case is reported as an error with code "PAPKA" and the
                            // exception message, otherwise the reply is the byte count available
                            // to the app.
                            StatFs fs = new StatFs(papka);
                            result.success(fs.getAvailableBytes());
                        } catch (IllegalArgumentException e) {
                            result.error("PAPKA", e.getMessage(), null);
                        }
                        break;
                    }
                    case "ekranYoniq":
                        // Only a value equal to Boolean true adds FLAG_KEEP_SCREEN_ON. A missing
                        // argument, false or any other value clears the flag, so omitting "yoniq"
                        // turns keep-screen-on off.
                        if (Intrinsics.areEqual(call.argument("yoniq"), true)) {
                            activity.getWindow().addFlags(
                                    android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            activity.getWindow().clearFlags(
                                    android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                }
                break;
            }
            case 2: {
                MainActivity aktiv = activity;
                switch ((String) call.first) {
                    case "internet": {
                        boolean bor = false;
                        try {
                            ConnectivityManager boshqaruvchi = aktiv.getSystemService(ConnectivityManager.class);
                            if (boshqaruvchi != null) {
                                NetworkCapabilities imkoniyat = boshqaruvchi.getNetworkCapabilities(boshqaruvchi.getActiveNetwork());
                                // Connectivity counts only when the active network has both
                                // INTERNET and VALIDATED capabilities, so a network without
                                // verified internet access reports false. A missing manager, null
                                // capabilities or a SecurityException all leave the reply false.
                                bor = imkoniyat != null
                                        && imkoniyat.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                        && imkoniyat.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                            }
                        } catch (SecurityException ignored) {
                        }
                        result.success(bor);
                        break;
                    }
                    case "qollanadi": {
                        // Mode 1 of ReplyWrapper is run on a new thread by ThreadRunner with a
                        // main-looper handler and the result, so this branch answers later rather
                        // than inline.
                        ReplyWrapper javob = new ReplyWrapper(1, aktiv);
                        new Thread(new ThreadRunner(javob, new Handler(Looper.getMainLooper()), result)).start();
                        break;
                    }
                    case "holat": {
                        // Same pattern as "qollanadi" but with mode 2 of ReplyWrapper.
                        ReplyWrapper javob = new ReplyWrapper(2, aktiv);
                        new Thread(new ThreadRunner(javob, new Handler(Looper.getMainLooper()), result)).start();
                        break;
                    }
                    case "ruxsat": {
                        // When RECORD_AUDIO is already granted the reply is true without showing
                        // any prompt.
                        if ((Checks.checkSelfPermission(aktiv, Manifest.permission.RECORD_AUDIO)
                                == PackageManager.PERMISSION_GRANTED)) {
                            result.success(true);
                        } else {
                            // The wrapped result is stored on the activity before the request is
                            // made, so it is already in place when the permission result for
                            // request code 4101 reaches the activity, and the reply comes from
                            // there.
                            aktiv.permissionCallback = new ResultWrapper(1, result);
                            Checks.requestPermissions(aktiv, new String[]{Manifest.permission.RECORD_AUDIO}, 4101);
                        }
                        break;
                    }
                    case "tingla": {
                        String til = (String) call.argument("til");
                        // The recognition language defaults to "en-US" when no "til" argument is
                        // given.
                        if (til == null) til = "en-US";
                        Boolean oflaynArg = (Boolean) call.argument("oflayn");
                        // Offline preference is on only when "oflayn" is exactly Boolean true, and
                        // null counts as false.
                        boolean oflayn = oflaynArg != null && oflaynArg;

                        // Any recognizer from a previous call is stopped before a new one is
                        // created, even when recognition turns out to be unavailable below.
                        aktiv.stopSpeech();
                        boolean ishladi = false;
                        if (SpeechRecognizer.isRecognitionAvailable(aktiv)) {
                            // Each start increments the activity's speechSession and hands the new
                            // value to SpeechListener, which ties that listener to this particular
                            // start. The ready flag is cleared at the same time.
                            final int sessiya = ++aktiv.speechSession;
                            aktiv.ready = false;
                            SpeechRecognizer taniy;
                            try {
                                // The recognizer is bound to the component found by
                                // AppUtils.findVoiceRecognitionService. Any exception during
                                // creation leaves taniy null, and the reply is then false.
                                taniy = SpeechRecognizer.createSpeechRecognizer(aktiv,
                                        AppUtils.findVoiceRecognitionService(aktiv));
                            } catch (Exception ishlamasa) {
                                taniy = null;
                            }
                            if (taniy != null) {
                                taniy.setRecognitionListener(new SpeechListener(sessiya, aktiv));
                                // The recognizer is stored on the activity so that stopSpeech,
                                // used here and by "bekor", can reach it.
                                aktiv.speechRecognizer = taniy;
                                Intent niyat = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                                niyat.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                                niyat.putExtra(RecognizerIntent.EXTRA_LANGUAGE, til);
                                // Asks for up to five alternative transcriptions per result.
                                niyat.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                                if (oflayn) {
                                    // EXTRA_PREFER_OFFLINE is added only when requested, so it is
                                    // not sent as false otherwise.
                                    niyat.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
                                }
                                try {
                                    taniy.startListening(niyat);
                                    ishladi = true;
                                } catch (Exception e) {
                                    // If startListening throws, the new recognizer is torn down
                                    // through stopSpeech and ishladi stays false.
                                    aktiv.stopSpeech();
                                }
                            }
                        }
                        // The reply only says whether listening started, and recognition results
                        // travel through SpeechListener instead.
                        result.success(ishladi);
                        break;
                    }
                    case "bekor":
                        aktiv.stopSpeech();
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                }
                break;
            }
            case 3:
                // Kiosk operations are handled separately in handleKioskCall.
                handleKioskCall(call, result);
                break;
            case 4: {
                Context kontekst = activity;
                switch ((String) call.first) {
                    case "boshla": {
                        // The application context is used for both starting and stopping the
                        // service.
                        Context dastur = kontekst.getApplicationContext();
                        boolean ishladi;
                        try {
                            Intent xizmat = new Intent(dastur, YuklashXizmati.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On API 26 and later the service is started through
                                // DownloadCompat.startForeground, and older releases use a plain
                                // startService. Any failure is logged with only the exception's
                                // class name and answered with false.
                                DownloadCompat.startForeground(dastur, xizmat);
                            } else {
                                dastur.startService(xizmat);
                            }
                            ishladi = true;
                        } catch (Exception e) {
                            Log.w("YuklashXizmati", "boshlanmadi: " + e.getClass().getSimpleName());
                            ishladi = false;
                        }
                        result.success(ishladi);
                        break;
                    }
                    case "toxta": {
                        Context dastur = kontekst.getApplicationContext();
                        boolean toxtadi;
                        try {
                            // Stopping first sends the service a start command carrying the stop
                            // action, which lets the service handle its own shutdown. Only if that
                            // throws does it fall back to stopService, whose boolean becomes the
                            // reply.
                            dastur.startService(new Intent(dastur, YuklashXizmati.class)
                                    .setAction("uz.alojon.planshet.YUKLASH_TOXTA"));
                            toxtadi = true;
                        } catch (Exception e) {
                            toxtadi = dastur.stopService(new Intent(dastur, YuklashXizmati.class));
                        }
                        result.success(toxtadi);
                        break;
                    }
                    default:
                        result.notImplemented();
                }
                break;
            }
            case 5:
                // Text-to-speech and audio playback are handled separately in handleSpeechCall.
                handleSpeechCall(call, result);
                break;
            case 6: {
                Context kontekst = activity;
                switch ((String) call.first) {
                    case "rejala": {
                        Context dastur = kontekst.getApplicationContext();
                        Number vaqtArg = (Number) call.argument("vaqt");
                        // The trigger time is read as any Number and converted to long
                        // milliseconds of wall-clock time, because the alarm uses RTC_WAKEUP. A
                        // missing "vaqt" gives 0, a time already past, which AlarmManager delivers
                        // right away.
                        long ishgaTush = vaqtArg == null ? 0 : vaqtArg.longValue();
                        String sarlavha = (String) call.argument("sarlavha");
                        // Default notification title used when "sarlavha" is absent.
                        if (sarlavha == null) sarlavha = "A-B yozish vaqti";
                        String matn = (String) call.argument("matn");
                        if (matn == null) matn = "";
                        boolean rejalandi;
                        try {
                            AlarmManager almanchoq = (AlarmManager) dastur
                                    .getSystemService(Context.ALARM_SERVICE);
                            PendingIntent rejadagi = AlarmHelper.createPendingIntent(dastur, sarlavha, matn);
                            // On API 31 and later exact alarms need the exact-alarm permission.
                            // Without it the inexact setAndAllowWhileIdle is used, so the alarm is
                            // still scheduled, just not to the exact moment. Both variants may
                            // fire while the device is idle.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                    && !almanchoq.canScheduleExactAlarms()) {
                                almanchoq.setAndAllowWhileIdle(
                                        AlarmManager.RTC_WAKEUP, ishgaTush, rejadagi);
                            } else {
                                almanchoq.setExactAndAllowWhileIdle(
                                        AlarmManager.RTC_WAKEUP, ishgaTush, rejadagi);
                            }
                            rejalandi = true;
                        } catch (Exception e) {
                            // Any failure, including a null AlarmManager or a SecurityException,
                            // is reported as false.
                            rejalandi = false;
                        }
                        result.success(rejalandi);
                        break;
                    }
                    case "bekor": {
                        Context dastur = kontekst.getApplicationContext();
                        try {
                            AlarmManager almanchoq = (AlarmManager) dastur
                                    .getSystemService(Context.ALARM_SERVICE);
                            // AlarmManager matches PendingIntents by intent identity and ignores
                            // extras. For this cancel to hit the scheduled alarm,
                            // AlarmHelper.createPendingIntent must therefore produce an equal
                            // PendingIntent even with an empty title and text.
                            almanchoq.cancel(AlarmHelper.createPendingIntent(dastur, "", ""));
                        } catch (Exception ignored) {
                        }
                        result.success(null);
                        break;
                    }
                    case "toxta": {
                        Context dastur = kontekst.getApplicationContext();
                        // Stopping is delegated entirely to AlarmHelper.stop, and the reply is
                        // always null.
                        AlarmHelper.stop(dastur);
                        result.success(null);
                        break;
                    }
                    default:
                        result.notImplemented();
                }
                break;
            }
            default: {
                // The wrapper around the call is used through resolve for the arguments "manzil",
                // "ssid" and "himoya", while optional arguments such as "parol" and "yoq" are read
                // with call.argument.
                ResultWrapper arg = new ResultWrapper(0, call);
                switch ((String) call.first) {
                    case "btHolat": {
                        // The same DeviceScanner returned by getBluetooth also provides the
                        // WifiManager for the Wi-Fi operations below.
                        DeviceScanner qurilma = activity.getBluetooth();
                        Map<String, Object> holat;
                        BluetoothAdapter bt = qurilma.getBluetoothAdapter();
                        // A device without a Bluetooth adapter gets a map containing only
                        // bor=false.
                        if (bt == null) {
                            holat = Collections.<String, Object>singletonMap("bor", Boolean.FALSE);
                        } else {
                            try {
                                boolean yoniq = bt.isEnabled();
                                // The device list is built only when the adapter is on and the
                                // needed permission is granted: BLUETOOTH_CONNECT on API 31 and
                                // later, ACCESS_FINE_LOCATION before that.
                                if (yoniq && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                        ? qurilma.getContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                                        : qurilma.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                                        == PackageManager.PERMISSION_GRANTED) {
                                    Set<BluetoothDevice> juftangan = bt.getBondedDevices();
                                    if (juftangan == null) juftangan = EmptySet.INSTANCE;

                                    List<String> manzillar = new ArrayList<>(juftangan.size());
                                    for (BluetoothDevice d : juftangan) manzillar.add(d.getAddress());
                                    // Addresses of paired devices form a set, so that discovered
                                    // entries for devices already paired are not listed twice.
                                    Set<String> juftmanzillar = CollectionsKt.toSet(manzillar);

                                    // qurilma.devices maps an address to a Pair of name and type.
                                    // Only unpaired entries are kept, and LinkedHashMap preserves
                                    // discovery order. For example, if A and B were discovered and
                                    // B is paired, only A stays here.
                                    Map<String, Pair> toptilganlar = new LinkedHashMap<>();
                                    for (Map.Entry<String, Pair> e : qurilma.devices.entrySet()) {
                                        if (!juftmanzillar.contains(e.getKey()))
                                            toptilganlar.put(e.getKey(), e.getValue());
                                    }
                                    List<Object> bogliq = new ArrayList<>(toptilganlar.size());
                                    for (Map.Entry<String, Pair> e : toptilganlar.entrySet()) {
                                        BluetoothDevice d = bt.getRemoteDevice(e.getKey());
                                        // Discovered devices are reported as neither paired nor
                                        // connected, and juftlanmoqda is true only while a bond
                                        // with that address is being created.
                                        bogliq.add(MapsKt.mapOf(
                                                new Pair("manzil", e.getKey()),
                                                new Pair("nomi", e.getValue().getFirst()),
                                                new Pair("turi", e.getValue().getSecond()),
                                                new Pair("juftlangan", false),
                                                new Pair("ulangan", false),
                                                new Pair("juftlanmoqda", d.getBondState() == BluetoothDevice.BOND_BONDING)
                                        ));
                                    }

                                    List<Object> juftRo = new ArrayList<>(juftangan.size());
                                    for (BluetoothDevice d : juftangan) juftRo.add(DeviceScanner.describeDevice(d));

                                    // Paired devices come first, followed by discovered ones.
                                    // yoniq is always true in this branch because it requires the
                                    // adapter to be enabled.
                                    holat = MapsKt.mapOf(
                                            new Pair("bor", true),
                                            new Pair("yoniq", true),
                                            new Pair("qidirilmoqda", bt.isDiscovering()),
                                            new Pair("qurilmalar", CollectionsKt.plus(juftRo, bogliq)),
                                            new Pair("boshqaradi", qurilma.isDeviceOwner())
                                    );
                                } else {
                                    // Reached when the adapter is off or the permission is
                                    // missing. yoniq reports the real enabled state, but no
                                    // devices are listed and discovery is reported as not running.
                                    holat = MapsKt.mapOf(
                                            new Pair("bor", true),
                                            new Pair("yoniq", yoniq),
                                            new Pair("qidirilmoqda", false),
                                            new Pair("qurilmalar", EmptyList.INSTANCE),
                                            new Pair("boshqaradi", qurilma.isDeviceOwner())
                                    );
                                }
                            } catch (Exception ignored) {
                                // Any exception, such as a SecurityException from the adapter, is
                                // reported as an adapter that is off and has no devices.
                                holat = MapsKt.mapOf(
                                        new Pair("bor", true),
                                        new Pair("yoniq", false),
                                        new Pair("qidirilmoqda", false),
                                        new Pair("qurilmalar", EmptyList.INSTANCE),
                                        new Pair("boshqaradi", qurilma.isDeviceOwner())
                                );
                            }
                        }
                        result.success(holat);
                        break;
                    }
                    case "btYoq": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        Boolean yoqArg = (Boolean) call.argument("yoq");
                        // A missing "yoq" argument means turn on, and only an explicit false turns
                        // the adapter off.
                        boolean yoq = yoqArg == null || yoqArg;
                        boolean ishladi = false;
                        BluetoothAdapter bt = qurilma.getBluetoothAdapter();
                        if (bt != null) {
                            qurilma.grantLocationPermissions();
                            try {
                                // enable and disable return whether the state change was started,
                                // not whether it has finished. Exceptions give false.
                                ishladi = yoq ? bt.enable() : bt.disable();
                            } catch (Exception ikkinchiUrinishga) {
                                ishladi = false;
                            }
                        }
                        result.success(ishladi);
                        break;
                    }
                    case "btQidir": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        boolean boshladi = false;
                        BluetoothAdapter bt = qurilma.getBluetoothAdapter();
                        if (bt != null) {
                            // Before discovery the scanner grants location permissions, enables
                            // location and registers its receiver. The device map is then cleared,
                            // so it only holds results from this scan.
                            qurilma.grantLocationPermissions();
                            qurilma.enableLocation();
                            qurilma.registerReceiver();
                            try {
                                qurilma.devices.clear();
                                // A running discovery is cancelled first so that startDiscovery
                                // begins a fresh scan. The reply is startDiscovery's own result.
                                if (bt.isDiscovering()) bt.cancelDiscovery();
                                boshladi = bt.startDiscovery();
                            } catch (Exception ignored) {
                            }
                        }
                        result.success(boshladi);
                        break;
                    }
                    case "btUlan": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        String manzil = (String) arg.resolve("manzil");
                        boolean boshlandi = false;
                        BluetoothAdapter bt = qurilma.getBluetoothAdapter();
                        if (bt != null) {
                            try {
                                qurilma.registerReceiver();
                                // Discovery is cancelled before bonding because a running
                                // discovery slows down pairing.
                                if (bt.isDiscovering()) bt.cancelDiscovery();
                                // getRemoteDevice throws IllegalArgumentException for a malformed
                                // address. This lands in the catch, which clears the pending
                                // pairing and replies false.
                                BluetoothDevice qurilmaObyekt = bt.getRemoteDevice(manzil);
                                // A device that is already bonded counts as success and no new
                                // bond is requested.
                                if (qurilmaObyekt.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    boshlandi = true;
                                } else {
                                    // The address is recorded as pending before createBond. If
                                    // createBond returns false or throws, clearPending removes
                                    // that record, so the pending state only survives an accepted
                                    // bond request.
                                    qurilma.requestPairing(manzil);
                                    boshlandi = qurilmaObyekt.createBond();
                                    if (!boshlandi) qurilma.clearPending();
                                }
                            } catch (Exception ikkinchiUrinishga) {
                                qurilma.clearPending();
                                boshlandi = false;
                            }
                        }
                        result.success(boshlandi);
                        break;
                    }
                    case "btUnut": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        String manzil = (String) arg.resolve("manzil");
                        boolean topildi = false;
                        try {
                            BluetoothAdapter bt = qurilma.getBluetoothAdapter();
                            if (bt != null) {
                                BluetoothDevice qurilmaObyekt = bt.getRemoteDevice(manzil);
                                if (qurilmaObyekt != null) {
                                    // removeBond ochiq API emas, shuning uchun refleksiya orqali chaqiriladi
                                    Boolean unutdi = null;
                                    try {
                                        Method usul = qurilmaObyekt.getClass().getMethod("removeBond");
                                        Object natija = usul.invoke(qurilmaObyekt);
                                        if (natija instanceof Boolean) unutdi = (Boolean) natija;
                                    } catch (Exception ikkinchiUrinishga) {
                                        unutdi = null;
                                    }
                                    // The removal counts only if the hidden method existed and
                                    // returned Boolean true. A missing method, an exception or a
                                    // non-Boolean result all give false.
                                    topildi = unutdi != null ? unutdi : false;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        result.success(topildi);
                        break;
                    }
                    case "wifiHolat": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        Map<String, Object> holat;
                        WifiManager wifi = qurilma.getWifiManager();
                        // Without a WifiManager the reply holds only bor=false.
                        if (wifi == null) {
                            holat = Collections.<String, Object>singletonMap("bor", Boolean.FALSE);
                        } else {
                            try {
                                boolean yoniq = wifi.isWifiEnabled();
                                WifiInfo danaInfosi = wifi.getConnectionInfo();
                                String ulangan = null;
                                // A connected name is reported only when Wi-Fi is on and the
                                // supplicant state is COMPLETED. The SSID is passed through
                                // DeviceScanner.normalizeSsid before use.
                                if (yoniq && danaInfosi != null && danaInfosi.getSupplicantState() == SupplicantState.COMPLETED) {
                                    ulangan = DeviceScanner.normalizeSsid(danaInfosi.getSSID());
                                }
                                // Only the names of saved networks are needed here, to mark each
                                // scanned network as saved or not.
                                Set<String> saqlangan = DeviceScanner.savedNetworks(wifi).keySet();
                                Iterable<ScanResult> natijalar;
                                // Scan results are read only when Wi-Fi is on and fine location is
                                // granted, otherwise the network list is empty.
                                if (!yoniq || qurilma.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    natijalar = EmptyList.INSTANCE;
                                } else {
                                    Iterable<ScanResult> chop = wifi.getScanResults();
                                    natijalar = (chop != null) ? chop : EmptyList.INSTANCE;
                                }
                                List<ScanResult> nomli = new ArrayList<>();
                                for (ScanResult n : natijalar) {
                                    String s = n.SSID;
                                    // Results with a null or blank SSID, such as hidden networks,
                                    // are dropped.
                                    if (s != null && !StringsKt.isBlank(s)) nomli.add(n);
                                }
                                // Access points are grouped by SSID in order of first appearance,
                                // so one name appears once even when several access points
                                // broadcast it.
                                LinkedHashMap<String, List<ScanResult>> guruh = new LinkedHashMap<>();
                                for (ScanResult n : nomli) {
                                    List<ScanResult> bor = guruh.get(n.SSID);
                                    if (bor == null) {
                                        bor = new ArrayList<>();
                                        guruh.put(n.SSID, bor);
                                    }
                                    bor.add(n);
                                }
                                List<Map<String, Object>> tarmoqlar = new ArrayList<>(guruh.size());
                                for (Map.Entry<String, List<ScanResult>> e : guruh.entrySet()) {
                                    String nomi = e.getKey();
                                    // Bir xil nomli tarmoqlardan eng kuchli signallisi olinadi
                                    ScanResult eng = null;
                                    for (ScanResult n : e.getValue()) {
                                        // A higher level in dBm is stronger, so of two access
                                        // points at -70 and -55, the one at -55 is kept.
                                        if (eng == null || n.level > eng.level) eng = n;
                                    }
                                    String q = eng.capabilities != null ? eng.capabilities : "";
                                    String himoya;
                                    // The checks are case-sensitive and their order matters: EAP
                                    // wins first, and SAE counts only when PSK is absent. A mixed
                                    // string such as "[WPA2-PSK-CCMP][SAE]" is therefore classed
                                    // as psk, and a string with none of the markers is classed as
                                    // open.
                                    if (StringsKt.contains(q, "EAP", false)) himoya = "eap";
                                    else if (StringsKt.contains(q, "SAE", false) && !StringsKt.contains(q, "PSK", false)) himoya = "sae";
                                    else if (StringsKt.contains(q, "PSK", false)) himoya = "psk";
                                    else if (StringsKt.contains(q, "WEP", false)) himoya = "wep";
                                    else himoya = "ochiq";
                                    tarmoqlar.add(MapsKt.mapOf(
                                            new Pair("ssid", nomi),
                                            new Pair("daraja",
                                                    WifiManager.calculateSignalLevel(eng.level, 4)),
                                            new Pair("himoya", himoya),
                                            new Pair("saqlangan", saqlangan.contains(nomi)),
                                            new Pair("ulangan", Intrinsics.areEqual(nomi, ulangan))
                                    ));
                                }
                                WifiSortKey qaror = new WifiSortKey();
                                WifiComparator taqqos = new WifiComparator(qaror);
                                List<?> tartiblangan;
                                // Lists of zero or one network are copied as they are. Larger ones
                                // are sorted as an array with WifiComparator over WifiSortKey and
                                // wrapped as a fixed-size list.
                                if (tarmoqlar.size() <= 1) {
                                    tartiblangan = CollectionsKt.toList(tarmoqlar);
                                } else {
                                    Object[] massiv = tarmoqlar.toArray(new Object[0]);
                                    if (massiv.length > 1) {
                                        Arrays.sort(massiv, taqqos);
                                    }
                                    tartiblangan = Arrays.asList(massiv);
                                }
                                // Besides the networks, the reply carries device-owner status and
                                // whether location is on, since scan results need location.
                                holat = MapsKt.mapOf(
                                        new Pair("bor", true),
                                        new Pair("yoniq", yoniq),
                                        new Pair("ulangan", ulangan),
                                        new Pair("tarmoqlar", tartiblangan),
                                        new Pair("boshqaradi", qurilma.isDeviceOwner()),
                                        new Pair("joylashuv", qurilma.isLocationEnabled())
                                );
                            } catch (Exception yolga) {
                                // After any exception, Wi-Fi is reported as off, with no
                                // connection and no networks.
                                holat = MapsKt.mapOf(
                                        new Pair("bor", true),
                                        new Pair("yoniq", false),
                                        new Pair("ulangan", null),
                                        new Pair("tarmoqlar", EmptyList.INSTANCE),
                                        new Pair("boshqaradi", qurilma.isDeviceOwner())
                                );
                            }
                        }
                        result.success(holat);
                        break;
                    }
                    case "wifiYoq": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        Boolean yoqArg = (Boolean) call.argument("yoq");
                        // A missing "yoq" argument means turn on. The reply is setWifiEnabled's
                        // result, and exceptions give false.
                        boolean yoq = yoqArg == null || yoqArg;
                        boolean ishladi = false;
                        try {
                            WifiManager wifi = qurilma.getWifiManager();
                            if (wifi != null) ishladi = wifi.setWifiEnabled(yoq);
                        } catch (Exception ikkinchiUrinishga) {
                            ishladi = false;
                        }
                        result.success(ishladi);
                        break;
                    }
                    case "wifiSkan": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        // Location permission and the location setting are prepared before
                        // startScan. The reply only says whether a scan was requested, and the
                        // results are read later by "wifiHolat".
                        qurilma.grantLocationPermissions();
                        qurilma.enableLocation();
                        boolean boshladi = false;
                        try {
                            WifiManager wifi = qurilma.getWifiManager();
                            if (wifi != null) boshladi = wifi.startScan();
                        } catch (Exception ignored) {
                        }
                        result.success(boshladi);
                        break;
                    }
                    case "wifiUlan": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        String ssid = (String) arg.resolve("ssid");
                        String parol = (String) call.argument("parol");
                        String himoya = (String) arg.resolve("himoya");
                        boolean ishladi = false;
                        WifiManager wifi = qurilma.getWifiManager();
                        // EAP networks and blank SSIDs are not attempted and are answered with
                        // false.
                        if (wifi != null && !himoya.equals("eap") && !StringsKt.isBlank(ssid)) {
                            try {
                                // Wi-Fi is switched on first if it is off, and the return value of
                                // that call is not checked.
                                if (!wifi.isWifiEnabled()) wifi.setWifiEnabled(true);
                                Map<String, Integer> saqlangan = DeviceScanner.savedNetworks(wifi);
                                Integer idBor = saqlangan.get(ssid);
                                int id;
                                // A saved network is reused only when no password is supplied.
                                // With a password, the old entry is removed and a new
                                // configuration is added. For example, with "Home" saved as id 3,
                                // an empty parol connects to id 3, while parol "x" removes id 3
                                // and adds a new entry.
                                if (idBor != null && (parol == null || parol.length() == 0)) {
                                    id = idBor;
                                } else {
                                    if (idBor != null) wifi.removeNetwork(idBor);
                                    id = wifi.addNetwork(
                                            DeviceScanner.buildWifiConfiguration(ssid, parol, himoya));
                                }
                                // addNetwork returns -1 on failure, and in that case no connection
                                // is attempted and the reply stays false.
                                if (id != -1) {
                                    // The sequence is disconnect, then enableNetwork with
                                    // disableOthers=true so the device prefers this network, then
                                    // reconnect. The reply is enableNetwork's result.
                                    wifi.disconnect();
                                    ishladi = wifi.enableNetwork(id, true);
                                    wifi.reconnect();
                                }
                            } catch (Exception ignored) {
                                ishladi = false;
                            }
                        }
                        result.success(ishladi);
                        break;
                    }
                    case "wifiUnut": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        String ssid = (String) arg.resolve("ssid");
                        boolean ochirdi = false;
                        WifiManager wifi = qurilma.getWifiManager();
                        if (wifi != null) {
                            try {
                                // An SSID that is not among the saved networks leaves the reply
                                // false.
                                Integer id = DeviceScanner.savedNetworks(wifi).get(ssid);
                                if (id != null) ochirdi = wifi.removeNetwork(id);
                            } catch (Exception ignored) {
                                ochirdi = false;
                            }
                        }
                        result.success(ochirdi);
                        break;
                    }
                    case "wifiTizim": {
                        DeviceScanner qurilma = activity.getBluetooth();
                        boolean yoniq = false;
                        try {
                            // Opens the Wi-Fi settings page through the kiosk controller held by
                            // the scanner, and any exception counts as false.
                            yoniq = qurilma.kiosk.openSettingCategory("wifi");
                        } catch (Exception ignored) {
                        }
                        result.success(yoniq);
                        break;
                    }
                    default:
                        result.notImplemented();
                }
            }
        }
    }

    /**
     * Handles lock-task kiosk control, launching allowed apps and fixed system apps, and account
     * sign-in. Most device-policy calls are made only when the app is device owner, and each is
     * wrapped on its own so that one failing step does not stop the ones after it. KioskController
     * static fields kioskExited and accountPackages carry state across calls.
     */
    private void handleKioskCall(CallData call, CallResult result) {
        KioskController kiosk = activity.getKiosk();
        switch ((String) call.first) {
            case "status":
                result.success(MapsKt.mapOf(
                        new Pair("isDeviceOwner", kiosk.isDeviceOwner()),
                        new Pair("isLockTask", kiosk.isLockTaskActive())
                ));
                break;
            case "enterKiosk": {
                // The exit flag is cleared even when the app is not device owner and entering then
                // fails.
                KioskController.kioskExited = false;
                boolean kirdi = true;
                // Only a device owner applies the kiosk policy and starts lock task. startLockTask
                // is skipped when a lock task is already active, and an exception from it makes
                // the reply false.
                if (kiosk.isDeviceOwner()) {
                    kiosk.applyKioskPolicy();
                    try {
                        if (!kiosk.isLockTaskActive()) {
                            kiosk.activity.startLockTask();
                        }
                    } catch (Exception e) {
                        kirdi = false;
                    }
                } else {
                    kirdi = false;
                }
                result.success(kirdi);
                break;
            }
            case "exitKiosk": {
                // Exiting undoes the kiosk in this order: it sets the flag, stops the phone-state
                // helper, unregisters the volume receiver, clears persistent preferred activities,
                // disables the home alias, unhides launchers, clears user restrictions and finally
                // stops lock task. The reply is always null.
                KioskController.kioskExited = true;
                kiosk.phoneStateHelper.stop();
                VolumeGuard qabul = kiosk.volumeGuard;
                StateReceiver qabulqiluvchi = qabul.receiver;
                if (qabulqiluvchi != null) {
                    // The field is cleared before unregistering, so a later exit does not try to
                    // unregister the same receiver again, even if this unregister throws.
                    qabul.receiver = null;
                    try {
                        qabul.controller.activity.unregisterReceiver(qabulqiluvchi);
                    } catch (Exception ignored) {
                    }
                }
                if (kiosk.isDeviceOwner()) {
                    try {
                        kiosk.getDevicePolicyManager().clearPackagePersistentPreferredActivities(
                                AdminComponents.get(kiosk.activity), kiosk.activity.getPackageName());
                    } catch (Exception ignored) {
                    }
                }
                ComponentName uyAlias = new ComponentName(kiosk.activity.getPackageName(),
                        "uz.alojon.planshet.HomeAlias");
                try {
                    // Disabling the home alias component with DONT_KILL_APP keeps this app's
                    // process running while the component state changes.
                    kiosk.activity.getPackageManager().setComponentEnabledSetting(uyAlias,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } catch (Exception ignored) {
                }
                if (kiosk.isDeviceOwner()) {
                    kiosk.hideLaunchers(kiosk.getDevicePolicyManager(), AdminComponents.get(kiosk.activity), false);
                }
                if (kiosk.isDeviceOwner()) {
                    // The extra restriction "no_create_windows" is cleared along with the stored
                    // list, which is why the capacity is one larger.
                    ArrayList<String> cheklovlar = new ArrayList<>(KioskController.userRestrictions.size() + 1);
                    cheklovlar.addAll(KioskController.userRestrictions);
                    cheklovlar.add("no_create_windows");
                    for (String cheklov : cheklovlar) {
                        try {
                            kiosk.getDevicePolicyManager().clearUserRestriction(
                                    AdminComponents.get(kiosk.activity), cheklov);
                        } catch (Exception ignored) {
                        }
                    }
                }
                try {
                    // Lock task is stopped last, after the restrictions and preferred activities
                    // have been cleared.
                    if (kiosk.isLockTaskActive()) {
                        kiosk.activity.stopLockTask();
                    }
                } catch (Exception ignored) {
                }
                result.success(null);
                break;
            }
            case "openApp": {
                String paket = (String) call.argument("paket");
                // A missing package becomes "", and it is launched only if it appears in
                // getUserAppEntries.
                if (paket == null) paket = "";
                Activity faol = kiosk.activity;
                List<Pair> ilovalar = kiosk.getUserAppEntries();
                // Faqat ruxsat etilgan ilovalar ochiladi
                boolean ruxsatli = false;
                // A package counts as allowed only if it equals the first element of one of the
                // entries from getUserAppEntries.
                for (Pair ilova : ilovalar) {
                    if (Intrinsics.areEqual(ilova.getFirst(), paket)) {
                        ruxsatli = true;
                        break;
                    }
                }
                boolean ochildi = false;
                if (ruxsatli) {
                    // A package without a launch intent, or one whose start throws
                    // ActivityNotFoundException or SecurityException, gives false.
                    // FLAG_ACTIVITY_NEW_TASK makes the app start in its own task.
                    Intent ochish = faol.getPackageManager().getLaunchIntentForPackage(paket);
                    if (ochish != null) {
                        ochish.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            faol.startActivity(ochish);
                            ochildi = true;
                        } catch (ActivityNotFoundException | SecurityException ignored) {
                        }
                    }
                }
                result.success(ochildi);
                break;
            }
            case "extraApps":
                // Each entry becomes a map of package name ("paket") and label ("nomi") in the
                // order getUserAppEntries returns them.
                List<Pair> apps = kiosk.getUserAppEntries();
                List<Object> rows = new ArrayList<>(apps.size());
                for (Pair app : apps) {
                    rows.add(MapsKt.mapOf(new Pair("paket", app.getFirst()),
                            new Pair("nomi", app.getSecond())));
                }
                result.success(rows);
                break;
            case "openSettings": {
                String tur = (String) call.argument("tur");
                // A missing "tur" argument is passed on as an empty category.
                result.success(kiosk.openSettingCategory(tur != null ? tur : ""));
                break;
            }
            case "openSms": {
                // The default SMS package may be null. launchPackageOrIntent also receives a
                // fallback "smsto:" SENDTO intent.
                String app = Telephony.Sms.getDefaultSmsPackage(kiosk.activity);
                result.success(kiosk.launchPackageOrIntent(app,
                        new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))));
                break;
            }
            case "openDialer": {
                TelecomManager tm = kiosk.activity.getSystemService(TelecomManager.class);
                // A missing TelecomManager gives a null package, leaving only the ACTION_DIAL
                // fallback intent.
                String app = tm == null ? null : tm.getDefaultDialerPackage();
                result.success(kiosk.launchPackageOrIntent(app, new Intent(Intent.ACTION_DIAL)));
                break;
            }
            case "openClock": {
                String app = kiosk.getAlarmPackage();
                result.success(kiosk.launchPackageOrIntent(app,
                        new Intent(AlarmClock.ACTION_SHOW_ALARMS)));
                break;
            }
            case "openGemini": {
                // The launch is attempted only when at least one assistant package is present. For
                // a device owner, the lock-task allowlist is refreshed first, because lock task
                // mode only lets allowlisted packages run.
                boolean qollaydi = !kiosk.getAssistantPackages().isEmpty();
                if (qollaydi) {
                    if (kiosk.isDeviceOwner()) {
                        try {
                            kiosk.getDevicePolicyManager().setLockTaskPackages(
                                    AdminComponents.get(kiosk.activity), kiosk.getLockTaskPackages());
                        } catch (Exception ignored) {
                        }
                    }
                    // The reply is the launch result for the fixed package, with a plain
                    // ACTION_MAIN intent as the fallback.
                    qollaydi = kiosk.launchPackageOrIntent("com.google.android.apps.bard",
                            new Intent(Intent.ACTION_MAIN));
                }
                result.success(qollaydi);
                break;
            }
            case "googleSignIn": {
                ResultWrapper javob = new ResultWrapper(1, result);
                // An account that already exists is reported as true without starting a new
                // sign-in.
                if (kiosk.hasGoogleAccount()) {
                    javob.resolve(Boolean.TRUE);
                    break;
                }
                // accountPackages is set below when a sign-in starts. While it is non-empty,
                // further calls answer false.
                if (!KioskController.accountPackages.isEmpty()) {
                    javob.resolve(Boolean.FALSE);
                    break;
                }
                String hisobPaketi = null;
                try {
                    // Takes the package of the first authenticator whose type matches the account
                    // type. Any exception leaves it null, and the gsf candidate below is then the
                    // only one left.
                    AuthenticatorDescription[] turlar = AccountManager.get(kiosk.activity).getAuthenticatorTypes();
                    for (AuthenticatorDescription tur : turlar) {
                        if (Intrinsics.areEqual(tur.type, "com.google")) {
                            hisobPaketi = tur.packageName;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                    hisobPaketi = null;
                }
                // Candidates that filterSystemPackage returns as null are dropped. LinkedHashSet
                // removes duplicates and keeps the order.
                String[] adaylar = {kiosk.filterSystemPackage(hisobPaketi),
                        kiosk.filterSystemPackage("com.google.android.gsf")};
                ArrayList<String> topilgan = new ArrayList<>();
                for (String p : adaylar) {
                    if (p != null) topilgan.add(p);
                }
                List<String> paketlar = CollectionsKt.toList(new LinkedHashSet<>(topilgan));
                // Sign-in needs device-owner rights and at least one candidate package, otherwise
                // the reply is false.
                if (!kiosk.isDeviceOwner() || paketlar.isEmpty()) {
                    javob.resolve(Boolean.FALSE);
                    break;
                }
                Handler asosiy = new Handler(Looper.getMainLooper());
                // The flag, the handler and the timeout reference are shared by the callback, the
                // timeout and every failure path, so all of them finish through the same
                // finishAccountSetup state.
                Flag tugadi = new Flag();
                // vaqt holds the timeout runnable itself, so finishAccountSetup is given the same object
                // from every path.
                ValueRef vaqt = new ValueRef();
                vaqt.value = (Runnable) () -> KioskController.finishAccountSetup(tugadi, asosiy, vaqt, kiosk, javob);
                // The packages are stored before the policy calls and the account request, so any
                // googleSignIn call arriving from here on answers false.
                KioskController.accountPackages = paketlar;
                try {
                    ComponentName admin = AdminComponents.get(kiosk.activity);
                    // The "no_modify_accounts" restriction is lifted and the lock-task allowlist
                    // is refreshed so that account setup can run. If either call throws, setup is
                    // finished at once and no timeout is posted.
                    kiosk.getDevicePolicyManager().clearUserRestriction(admin, "no_modify_accounts");
                    kiosk.getDevicePolicyManager().setLockTaskPackages(admin, kiosk.getLockTaskPackages());
                } catch (Exception e) {
                    KioskController.finishAccountSetup(tugadi, asosiy, vaqt, kiosk, javob);
                    break;
                }
                // Hisob 5 daqiqada qo'shilmasa, kutish tugatiladi
                asosiy.postDelayed((Runnable) vaqt.value, 300000L);
                try {
                    AccountManager hisoblar = AccountManager.get(kiosk.activity);
                    SignInCallback qaytish = new SignInCallback(tugadi, asosiy, vaqt, kiosk, javob);
                    // The callback is given the main-looper handler. The callback, the timeout and
                    // both failure paths share the same flag and reference, and all go through
                    // finishAccountSetup.
                    hisoblar.addAccount("com.google", null, null, null, kiosk.activity, qaytish, asosiy);
                } catch (Exception e) {
                    // If addAccount itself throws, setup is finished immediately through the same
                    // shared state.
                    KioskController.finishAccountSetup(tugadi, asosiy, vaqt, kiosk, javob);
                }
                break;
            }
            case "geminiStatus":
                // Reports whether any assistant package exists ("bor") and whether an account is
                // present ("akkaunt").
                result.success(MapsKt.mapOf(
                        new Pair("bor", !kiosk.getAssistantPackages().isEmpty()),
                        new Pair("akkaunt", kiosk.hasGoogleAccount())
                ));
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Handles text-to-speech and file playback through the activity's lazily obtained
     * SpeechHolder. Each operation first clears whatever the holder is doing. Speech is queued
     * while the engine is not ready, and playback answers only after the MediaPlayer prepares or
     * fails.
     */
    private void handleSpeechCall(CallData call, CallResult result) {
        SpeechHolder tts = (SpeechHolder) activity.ttsLazy.get();
        TextToSpeech motor = tts.tts;
        switch ((String) call.first) {
            case "ayt": {
                // reset runs before the argument checks, so even a call with blank text clears the
                // holder's current activity.
                tts.reset();
                String matn = (String) call.argument("matn");
                String til = (String) call.argument("til");
                if (til == null) til = "en-US";
                if (matn == null || StringsKt.isBlank(matn)) {
                    result.success(false);
                    break;
                }
                // When the engine is ready, the reply is speak's result. When it is not, the text
                // and language are kept as the single pending item, replacing any earlier one, and
                // the reply is true.
                if (tts.ttsReady) {
                    result.success(tts.speak(matn, til));
                } else {
                    // Motor tayyor emas — navbatga qo'yamiz
                    tts.pendingSpeech = new Pair(matn, til);
                    result.success(true);
                }
                break;
            }
            case "toxtat":
                // Pending speech is dropped first, the engine is stopped only once it is ready,
                // and the holder is then reset.
                tts.pendingSpeech = null;
                if (tts.ttsReady) motor.stop();
                tts.reset();
                result.success(null);
                break;
            case "ijro": {
                String yol = (String) call.argument("yol");
                tts.pendingSpeech = null;
                if (tts.ttsReady) motor.stop();
                tts.reset();
                // A missing or blank path, or one that is not an existing regular file, gives
                // false after speech has already been stopped.
                if (yol == null || StringsKt.isBlank(yol) || !new File(yol).isFile()) {
                    result.success(false);
                    break;
                }
                // The new player is stored in the holder, and a single PlaybackResult with its
                // flag is shared by the prepared and error listeners, so whichever fires delivers
                // the reply.
                MediaPlayer pleer = new MediaPlayer();
                tts.player = pleer;
                Flag tugadi = new Flag();
                PlaybackResult natija = new PlaybackResult(tugadi, result);
                tts.playbackResult = natija;
                try {
                    // Audio attributes are set before setDataSource and prepareAsync, because the
                    // player applies them when it prepares.
                    pleer.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build());
                    pleer.setDataSource(yol);
                    pleer.setOnPreparedListener(new PreparedListener(natija, tts, pleer));
                    pleer.setOnErrorListener(new ErrorListener(natija, tts, pleer));
                    pleer.setOnCompletionListener(new CompletionListener(tts, pleer));
                    pleer.prepareAsync();
                    // Javob onPrepared yoki xatolikda beriladi
                } catch (Exception e) {
                    // If the holder still owns this player, reset releases it through the holder.
                    // Otherwise it is released directly. In both cases the reply is then completed
                    // with false.
                    if (tts.player == pleer) {
                        tts.reset();
                    } else {
                        pleer.release();
                    }
                    natija.complete(false);
                }
                break;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * The unchecked cast to a type parameter is erased, so any Throwable, checked ones included,
     * is thrown without being declared. The RuntimeException return type lets callers write "throw
     * rethrow(e)" so the branch visibly ends there.
     */
    private static <T extends java.lang.Throwable> RuntimeException rethrow(java.lang.Throwable t) throws T { throw (T) t; }
}
