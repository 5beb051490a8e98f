package unnamed;

public interface PermissionCallback {
    void onResult(boolean granted);
}
