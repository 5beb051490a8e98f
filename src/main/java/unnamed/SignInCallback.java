package unnamed;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;

/** Ends the Google sign-in when addAccount ends, whatever its outcome. */
public final class SignInCallback implements AccountManagerCallback<Bundle> {
    private final Flag done;
    private final Handler handler;
    private final ValueRef timeout;
    private final KioskController controller;
    private final PermissionCallback callback;

    public SignInCallback(Flag done, Handler handler, ValueRef timeout, KioskController controller,
                          PermissionCallback callback) {
        this.done = done;
        this.handler = handler;
        this.timeout = timeout;
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        KioskController.finishAccountSetup(done, handler, timeout, controller, callback);
    }
}
