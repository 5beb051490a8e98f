package unnamed;

import uz.alojon.planshet.MainActivity;

/** Builds one of MainActivity's lazy parts: 0 the kiosk, 3 the device scanner, 4 the speech holder. */
public final class MainActivityInit {
    private final int kind;
    private final MainActivity activity;

    public MainActivityInit(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public Object get() {
        switch (kind) {
            case 0:
                return new KioskController(activity);
            case 3:
                return new DeviceScanner(activity, activity.getKiosk());
            case 4:
                return new SpeechHolder(activity);
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
