package unnamed;

import android.content.Intent;

public final class ParcelableCompat {
    private ParcelableCompat() {
    }

    /** The installer's EXTRA_INTENT (API 33 form). */
    public static Intent getParcelableIntent(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
