/*
 * Robolectric tests of the aloqa channel. The Bluetooth tests cover discovery, state listing,
 * pairing, forgetting and switching off. The Wi-Fi tests cover state listing, connecting,
 * forgetting, scanning, switching off and opening the system panel. Each test first sets up the
 * shadowed adapter or WifiManager: devices, bond states, scan results, saved networks and
 * connection info. It then drives the app only through Engine.call and, for pairing, through the
 * broadcasts the system would send. Finally it checks the maps the app answers with and the state
 * it leaves in the shadows.
 */
package uz.alojon.planshet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.alojon.planshet.Engine.app;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.DeviceScanner;

@RunWith(RobolectricTestRunner.class)
public class AloqaTest {
    /**
     * One device is bonded and connected from the start; the other is only ever found by
     * discovery.
     */
    private static final String QULOQCHIN = "00:11:22:33:44:01";
    private static final String KOLONKA = "00:11:22:33:44:02";
    /**
     * Both managers come from the application context, so settings made on their shadows are what
     * the app sees.
     */
    private final BluetoothAdapter bt = app().getSystemService(BluetoothManager.class).getAdapter();
    private final WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);

    /**
     * Sends ACTION_FOUND with name and class in the extras, so StateReceiver takes them from the
     * intent, then idles the main looper so the receiver has run before this returns.
     */
    private static void found(BluetoothDevice device, String name, int major) {
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name).putExtra(BluetoothDevice.EXTRA_CLASS, new BluetoothClass(major)));
        Engine.idle();
    }

    private Engine bluetoothOn() {
        // Granted first so the app's reads of bonded devices and their names are permitted.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(bt).setEnabled(true);
        BluetoothDevice quloqchin = bt.getRemoteDevice(QULOQCHIN);
        shadowOf(quloqchin).setName("Quloqchin");
        shadowOf(quloqchin).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(quloqchin).setConnected(true);
        shadowOf(quloqchin).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.AUDIO_VIDEO));
        shadowOf(bt).setBondedDevices(Set.of(quloqchin));
        // The Engine is built only after the adapter is set up, so the app starts with Bluetooth
        // on and one bonded device.
        Engine e = new Engine();
        assertEquals(true, e.call("aloqa", "btQidir"));
        // The bonded device is also found, so the listing must show it once, not twice.
        found(quloqchin, "Quloqchin", BluetoothClass.Device.Major.AUDIO_VIDEO);
        // A fresh shadow device that is neither bonded nor connected.
        found(ShadowBluetoothDevice.newInstance(KOLONKA), "Kolonka", BluetoothClass.Device.Major.AUDIO_VIDEO);
        return e;
    }

    @Test
    public void btHolatListsBondedDevicesThenFoundOnesOnce() {
        // Discovery was started by btQidir in bluetoothOn and never stopped, so qidirilmoqda is
        // still true.
        Map holat = (Map) bluetoothOn().call("aloqa", "btHolat");
        assertEquals(true, holat.get("qidirilmoqda"));
        int audio = BluetoothClass.Device.Major.AUDIO_VIDEO;
        // Bonded devices come first, then found ones not already listed; the speaker's name and
        // type come from its found intent.
        assertEquals(List.of(
                Map.of("manzil", QULOQCHIN, "nomi", "Quloqchin", "turi", audio, "juftlangan", true,
                        "ulangan", true, "juftlanmoqda", false),
                Map.of("manzil", KOLONKA, "nomi", "Kolonka", "turi", audio, "juftlangan", false,
                        "ulangan", false, "juftlanmoqda", false)), holat.get("qurilmalar"));
    }

    @Test
    public void btPairingForgettingAndSwitching() {
        Engine e = bluetoothOn();
        DeviceScanner scanner = e.activity.getBluetooth();
        // Already bonded: success without a new bond.
        assertEquals(true, e.call("aloqa", "btUlan", "manzil", QULOQCHIN));
        // No bond was started, so nothing is pending.
        assertNull(scanner.pendingAddress);
        // A refused bond leaves nothing pending.
        assertEquals(false, e.call("aloqa", "btUlan", "manzil", KOLONKA));
        assertNull(scanner.pendingAddress);

        // Until setCreatedBond(true) the shadow refuses createBond, which is why the call before
        // answered false.
        BluetoothDevice kolonka = bt.getRemoteDevice(KOLONKA);
        shadowOf(kolonka).setCreatedBond(true);
        assertEquals(true, e.call("aloqa", "btUlan", "manzil", KOLONKA));
        // A started bond records the address as pending until the bond settles.
        assertEquals(KOLONKA, scanner.pendingAddress);
        // BOND_BONDED is not BOND_BONDING and the address matches, so StateReceiver clears the
        // pending address.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, kolonka).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        Engine.idle();
        assertNull(scanner.pendingAddress);

        assertEquals(true, e.call("aloqa", "btUnut", "manzil", KOLONKA));
        // yoq false switches the adapter off.
        assertEquals(true, e.call("aloqa", "btYoq", "yoq", false));
        assertFalse(bt.isEnabled());
        // With the adapter off, the state still reports bor true, but with no devices, no search
        // and boshqaradi false.
        assertEquals(Map.of("bor", true, "yoniq", false, "qidirilmoqda", false, "qurilmalar", List.of(), "boshqaradi", false),
                e.call("aloqa", "btHolat"));
    }

    /**
     * Sets only the SSID, the capability string and the raw signal level.
     */
    private static ScanResult scan(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    /**
     * Saved SSIDs are stored wrapped in quotes; the returned network id lets a test compare
     * against what the app enables.
     */
    private int save(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return wifi.addNetwork(config);
    }

    @Test
    public void wifiHolatGroupsBySsidKeepsTheStrongestAndSorts() {
        // Scan results are only readable with location permission.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifi.setWifiEnabled(true);
        // Uy appears twice (WEP at -80, PSK at -50) and must collapse to the stronger PSK entry.
        // The blank SSID must be dropped. Capability strings map to eap, wep, psk, ochiq and sae,
        // with [WPA2-PSK][SAE] counted as psk.
        shadowOf(wifi).setScanResults(List.of(
                scan("Ish", "[WPA2-EAP-CCMP][ESS]", -90), scan("Uy", "[WEP]", -80),
                scan("Eski", "[WEP]", -55), scan("Maktab", "[WPA2-PSK][SAE]", -60), scan(" ", "[ESS]", -30),
                scan("Ochiq", "[ESS]", -40), scan("Uy", "[WPA2-PSK-CCMP][ESS]", -50), scan("Yangi", "[RSN-SAE-CCMP]", -70)));
        save("Uy");
        save("Maktab");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Uy");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // A completed connection to Uy makes it the connected network.
        shadowOf(wifi).setConnectionInfo(info);

        Map holat = (Map) new Engine().call("aloqa", "wifiHolat");
        // On the state, ulangan holds the connected SSID; on each network it is a flag.
        assertEquals("Uy", holat.get("ulangan"));
        // Sort keys: Uy 8 + 4 + 3 = 15, Maktab 4 + 3 = 7, every other network 3.
        List<String> tarmoqlar = new ArrayList<>();
        for (Object item : (List) holat.get("tarmoqlar")) {
            Map n = (Map) item;
            // Each network is flattened to one line such as "Uy psk 3 saqlangan ulangan", so the
            // whole ordered list is checked in one assertion.
            tarmoqlar.add(n.get("ssid") + " " + n.get("himoya") + " " + n.get("daraja")
                    + (n.get("saqlangan").equals(true) ? " saqlangan" : "") + (n.get("ulangan").equals(true) ? " ulangan" : ""));
        }
        // The shadow gives every network the same level, so equal keys keep the scan order.
        assertEquals(List.of("Uy psk 3 saqlangan ulangan", "Maktab psk 3 saqlangan", "Ish eap 3", "Eski wep 3",
                "Ochiq ochiq 3", "Yangi sae 3"), tarmoqlar);
    }

    @Test
    public void wifiConnectForgetAndSwitch() {
        // A system settings package answering the Wi-Fi panel action gives wifiTizim an activity
        // to start.
        Engine.install("com.android.settings", true, "android.settings.panel.action.WIFI");
        int maktab = save("Maktab");
        // Set before the Engine starts, so the app has owner rights from the outset.
        Engine.makeDeviceOwner();
        Engine e = new Engine();
        // A saved network without a password is reused.
        assertEquals(true, e.call("aloqa", "wifiUlan", "ssid", "Maktab", "himoya", "psk"));
        // The enabled network is the one saved above, so no new configuration was added.
        assertEquals(maktab, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // With a password it is replaced.
        assertEquals(true, e.call("aloqa", "wifiUlan", "ssid", "Maktab", "parol", "yangi123", "himoya", "psk"));
        // The network is replaced, not added: there is still one configuration, now with the new
        // key in quotes.
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals("\"yangi123\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
        // A new sae network becomes the second configuration, with SAE key management.
        assertEquals(true, e.call("aloqa", "wifiUlan", "ssid", "Yangi", "parol", "sir", "himoya", "sae"));
        assertTrue(wifi.getConfiguredNetworks().get(1).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.SAE));
        // An eap network is refused even with a password, and so is a blank SSID.
        assertEquals(false, e.call("aloqa", "wifiUlan", "ssid", "Ish", "parol", "sir", "himoya", "eap"));
        assertEquals(false, e.call("aloqa", "wifiUlan", "ssid", " ", "himoya", "ochiq"));

        // Forgetting succeeds once; the second call finds nothing to remove and answers false.
        assertEquals(true, e.call("aloqa", "wifiUnut", "ssid", "Maktab"));
        assertEquals(false, e.call("aloqa", "wifiUnut", "ssid", "Maktab"));
        assertEquals(true, e.call("aloqa", "wifiSkan"));
        // As device owner the scan grants this app location first.
        assertEquals(PackageManager.PERMISSION_GRANTED, app().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        // yoq false switches Wi-Fi off.
        assertEquals(true, e.call("aloqa", "wifiYoq", "yoq", false));
        assertFalse(wifi.isWifiEnabled());
        // wifiTizim starts the settings package's panel activity.
        assertEquals(true, e.call("aloqa", "wifiTizim"));
        assertEquals("com.android.settings", shadowOf(e.activity).getNextStartedActivity().getPackage());
    }
}
