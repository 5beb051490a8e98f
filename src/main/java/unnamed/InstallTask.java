package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import uz.alojon.planshet.YangilanishQabul;

/**
 * Writes the APK at the path into a PackageInstaller session and commits it, with its status going
 * to YangilanishQabul. Answers once, on the handler, whether the session was committed.
 */
public final class InstallTask implements Runnable {
    private final Context context;
    private final String path;
    private final Handler handler;
    private final CallResult result;

    public InstallTask(Context context, String path, Handler handler, CallResult result) {
        this.context = context;
        this.path = path;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        boolean committed = false;
        File apk = new File(path);
        if (apk.isFile()) {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            int sessionId = -1;
            try {
                sessionId = installer.createSession(
                        new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                    try (InputStream in = new FileInputStream(apk);
                         OutputStream out = session.openWrite("ilova.apk", 0, apk.length())) {
                        byte[] buffer = new byte[65536];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        session.fsync(out);
                    }
                    // Mutable, so that the installer can add its status extras.
                    PendingIntent status = PendingIntent.getBroadcast(context, sessionId,
                            new Intent(context, YangilanishQabul.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    session.commit(status.getIntentSender());
                    committed = true;
                }
            } catch (Exception e) {
                if (sessionId != -1) {
                    try {
                        installer.abandonSession(sessionId);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        boolean answer = committed;
        handler.post(() -> result.success(answer));
    }
}
