/*
 * Device-admin receiver that inherits every DeviceAdminReceiver callback unchanged.
 */
package uz.alojon.alojon;

import android.app.admin.DeviceAdminReceiver;

public final class AdminReceiver extends DeviceAdminReceiver {
}
