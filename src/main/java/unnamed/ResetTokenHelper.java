package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

public final class ResetTokenHelper {
    private ResetTokenHelper() {
    }

    /** Clears the device password with the reset token. */
    public static boolean resetPassword(DevicePolicyManager dpm, ComponentName admin, byte[] token) {
        return dpm.resetPasswordWithToken(admin, null, token, 0);
    }
}
