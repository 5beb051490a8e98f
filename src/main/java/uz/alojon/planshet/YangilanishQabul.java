/*
 * Receives PackageInstaller session results. When the status asks for user action, the
 * confirmation intent carried in EXTRA_INTENT is launched in a new task, but only if it targets
 * another package, and the receiver then returns. Every other status, and a pending action whose
 * intent is missing, targets this app or fails to start, is passed with its message to
 * AppState.statusListener, which MainActivity forwards to its event channel while it lives.
 */
package uz.alojon.planshet;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import unnamed.AppState;
import unnamed.InstallStatusListener;
import unnamed.ParcelableCompat;

/** O'rnatish natijasini qabul qiladi. */
public final class YangilanishQabul extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing status extra is treated as STATUS_FAILURE.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent tq;
            // API 33 and later go through ParcelableCompat.getParcelableIntent; older versions
            // read EXTRA_INTENT with the deprecated untyped getter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                tq = ParcelableCompat.getParcelableIntent(intent);
            } else {
                @SuppressWarnings("deprecation")
                Intent legacy = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                tq = legacy;
            }
            if (tq != null && tashqiFaoliyat(context, tq)) {
                try { context.startActivity(tq.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); return; }
                catch (Exception ignored) {}
            }
        }
        InstallStatusListener listener = AppState.statusListener;
        if (listener != null) {
            listener.onStatus(status, intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        }
    }

    /**
     * Strips the selector and every URI-grant flag from the intent in place, then accepts it only
     * if its explicit component's package, or failing that its set package, is non-null and not
     * this app; an implicit intent with neither is refused.
     */
    private static boolean tashqiFaoliyat(Context context, Intent tq) {
        tq.setSelector(null);
        tq.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        ComponentName komponent = tq.getComponent();
        String paket = komponent != null ? komponent.getPackageName() : tq.getPackage();
        return paket != null && !paket.equals(context.getPackageName());
    }
}
