package unnamed;

/** Gets a PackageInstaller status and its message. */
public interface InstallStatusListener {
    void onStatus(int status, String message);
}
