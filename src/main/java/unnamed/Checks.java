package unnamed;

import android.app.Activity;
import android.content.Context;

/** The runtime permission check and request of the "ruxsat" call. */
public final class Checks {
    private Checks() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
