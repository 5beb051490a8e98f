package unnamed;

import android.content.ComponentName;
import android.content.Context;

import uz.alojon.alojon.AdminReceiver;

public final class AdminComponents {
    private AdminComponents() {
    }

    /** The device admin receiver of this app. */
    public static ComponentName get(Context context) {
        return new ComponentName(context, AdminReceiver.class);
    }
}
