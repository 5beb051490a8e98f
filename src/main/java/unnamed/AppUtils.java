package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.speech.RecognitionService;

import java.util.List;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The recognition service to use: null (the default) when the device names one, otherwise the
     * first installed recognition service, or null when there is none.
     */
    public static ComponentName findVoiceRecognitionService(Context context) {
        String joriy = Settings.Secure.getString(context.getContentResolver(), "voice_recognition_service");
        if (joriy != null && !joriy.isEmpty()) return null;
        List<ResolveInfo> xizmatlar = context.getPackageManager()
                .queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);
        for (ResolveInfo xizmat : xizmatlar) {
            if (xizmat.serviceInfo != null) {
                return new ComponentName(xizmat.serviceInfo.packageName, xizmat.serviceInfo.name);
            }
        }
        return null;
    }
}
