/*
 * Maintains the set of extra package names stored under qoshimcha_ilovalar in the alojon_kiosk
 * preferences, edited by broadcast. A true tozala extra empties the set; otherwise the trimmed
 * paket extra is added when qosh is true (the default) and the package is installed, or removed
 * when qosh is false. Result codes go back to an ordered-broadcast sender: 1 for a blank or own
 * package name, 2 for a package that is not installed, and 0 with the sorted, comma-joined list
 * after a save.
 */
package uz.alojon.planshet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.text.StringsKt;

public final class QoshimchaIlovaQabul extends BroadcastReceiver {
    @Override public final void onReceive(Context context, Intent intent) {
        SharedPreferences tercih = context.getSharedPreferences("alojon_kiosk", Context.MODE_PRIVATE);
        Set bosh = EmptySet.INSTANCE;
        Set<String> saqlangan = tercih.getStringSet("qoshimcha_ilovalar", bosh);
        // Copied into a LinkedHashSet because the set returned by getStringSet must not be
        // modified; the copy keeps insertion order.
        Set<String> ilovalar = new LinkedHashSet<>(saqlangan != null ? saqlangan : bosh);
        if (intent.getBooleanExtra("tozala", false)) {
            ilovalar.clear();
        } else {
            String pkg = intent.getStringExtra("paket");
            String paket = pkg != null ? StringsKt.trim(pkg).toString() : null;
            if (paket == null) paket = "";
            // Blank input and this app's own package are rejected alike with code 1, so the app
            // never lists itself.
            if (paket.isEmpty() || paket.equals(context.getPackageName())) {
                Log.w("AlojonKiosk", "paket berilmadi");
                setResult(1, "paket berilmadi", null);
                return;
            }
            boolean qosh = intent.getBooleanExtra("qosh", true);
            if (qosh) {
                try {
                    // Throws NameNotFoundException for a package that is not installed; removal
                    // skips this check, so entries for uninstalled apps can still be removed.
                    context.getPackageManager().getApplicationInfo(paket, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("AlojonKiosk", "o'rnatilmagan: " + paket);
                    setResult(2, "o'rnatilmagan: " + paket, null);
                    return;
                }
                ilovalar.add(paket);
            } else {
                ilovalar.remove(paket);
            }
        }
        // apply writes asynchronously; the value stored is the new copy, never the set that
        // getStringSet returned.
        tercih.edit().putStringSet("qoshimcha_ilovalar", ilovalar).apply();
        Log.i("AlojonKiosk", "qo'shimcha ilovalar: " + ilovalar);
        // Sorting affects only the reported text: a stored set {b.app, a.app} is reported as
        // a.app,b.app.
        setResult(0, "qo'shimcha ilovalar: " + CollectionsKt.joinToString(CollectionsKt.sorted(ilovalar), ",", "", "", -1, "...", null), null);
    }
}
