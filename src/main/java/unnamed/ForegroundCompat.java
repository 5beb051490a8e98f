package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    /** Goes foreground as a dataSync service (API 29+ form). */
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(5501, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
