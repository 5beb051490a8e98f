package unnamed;

/**
 * Kind 0 wraps a CallData: resolve(key) gives that argument, or "" when it is missing. Kind 1 wraps
 * a CallResult: resolve(value) and onResult(boolean) answer it with success.
 */
public final class ResultWrapper implements PermissionCallback {
    private final int kind;
    private final Object target;

    public ResultWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public Object resolve(Object value) {
        if (kind == 0) {
            Object argument = ((CallData) target).argument((String) value);
            return argument != null ? argument : "";
        }
        ((CallResult) target).success(value);
        return null;
    }

    @Override
    public void onResult(boolean granted) {
        resolve(granted);
    }
}
