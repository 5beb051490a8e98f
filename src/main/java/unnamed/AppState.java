package unnamed;

public final class AppState {
    /** Where YangilanishQabul hands install statuses; set by MainActivity while it lives. */
    public static volatile InstallStatusListener statusListener;

    private AppState() {
    }
}
