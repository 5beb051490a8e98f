/*
 * Turns system broadcasts into updates of its owner, chosen by kind. With kind 1 every broadcast
 * just reruns VolumeGuard.prepare(). Otherwise it reads the Bluetooth device from the intent,
 * records found devices in DeviceScanner.devices and clears the scanner's pending pairing once
 * that device leaves the bonding state.
 */
package unnamed;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.Pair;

/**
 * Kind 0 belongs to a DeviceScanner: it collects found Bluetooth devices and clears the pending
 * pairing once that device's bond settles. Kind 1 belongs to the volume guard (VolumeGuard): each
 * ringer or volume change puts the levels back.
 */
public final class StateReceiver extends BroadcastReceiver {
    private final int kind;
    private final Object owner;

    public StateReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind == 1) {
            ((VolumeGuard) owner).prepare();
            return;
        }
        DeviceScanner scanner = (DeviceScanner) owner;
        // Every branch below needs the device, so a broadcast without one is dropped.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) return;
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            // Name and class are taken from the intent first, and the device is asked only for
            // what is missing; a SecurityException there leaves the value null but still records
            // the device.
            String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
            BluetoothClass klass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
            try {
                if (name == null) name = device.getName();
                if (klass == null) klass = device.getBluetoothClass();
            } catch (SecurityException ignored) {
            }
            // Entries are keyed by address, so a device found again replaces its earlier entry
            // instead of adding a second.
            scanner.devices.put(device.getAddress(), new Pair(name, DeviceScanner.kindOf(klass)));
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())
                && device.getAddress().equals(scanner.pendingAddress)
                && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING)
                != BluetoothDevice.BOND_BONDING) {
            // A missing bond-state extra counts as still bonding, so only a settled state (bonded
            // or none) for the pending address ends the pairing.
            scanner.clearPending();
        }
    }
}
