/*
 * Relaunches the app after it is updated: on ACTION_MY_PACKAGE_REPLACED it starts the package's
 * launcher intent, or MainActivity directly when there is none.
 */
package uz.alojon.planshet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class YangilanganQabul extends BroadcastReceiver {
    @Override public final void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }
        // Ilova yangilangach uni qayta ochamiz.
        Intent shobBirov = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (shobBirov == null) shobBirov = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TOP removes
        // any activities above an existing instance; a refused launch is ignored.
        shobBirov.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(shobBirov);
        } catch (Exception ignored) {
        }
    }
}
