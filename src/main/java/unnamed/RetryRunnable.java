package unnamed;

import kotlin.collections.EmptyList;

/** Ends the timed settings window and brings the kiosk activity back to the front. */
public final class RetryRunnable implements Runnable {
    private final KioskController controller;

    public RetryRunnable(KioskController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.setTimedPackages(EmptyList.INSTANCE);
        controller.phoneStateHelper.run();
    }
}
