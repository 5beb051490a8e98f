package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import uz.alojon.planshet.BudilnikQabul;

public final class AlarmHelper {
    private AlarmHelper() {
    }

    /** The alarm broadcast to BudilnikQabul; one request code, so that cancel matches it. */
    public static PendingIntent createPendingIntent(Context context, String sarlavha, String matn) {
        Intent intent = new Intent(context, BudilnikQabul.class)
                .putExtra("sarlavha", sarlavha)
                .putExtra("matn", matn);
        return PendingIntent.getBroadcast(context, 7300, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Stops a ringing alarm and removes its notification. */
    public static void stop(Context context) {
        Budilnik.budilnikOchildi(context);
    }
}
