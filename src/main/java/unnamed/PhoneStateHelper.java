package unnamed;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

/**
 * Follows the call state for the kiosk. When a call ends (idle again after ringing or off-hook),
 * the kiosk activity is brought back to the front, tried at each of KioskController.delaysMs.
 */
public final class PhoneStateHelper implements Runnable {
    public final KioskController controller;
    /** The registered CallStateCallback or CallStateListener; null while not listening. */
    public Object registration;
    private int lastState = TelephonyManager.CALL_STATE_IDLE;

    public PhoneStateHelper(KioskController controller) {
        this.controller = controller;
    }

    public void onCallState(int state) {
        boolean ended = state == TelephonyManager.CALL_STATE_IDLE && lastState != TelephonyManager.CALL_STATE_IDLE;
        lastState = state;
        if (ended) {
            for (long delay : KioskController.delaysMs) controller.handler.postDelayed(this, delay);
        }
    }

    /** Brings the kiosk activity to the front; its onResume checks the kiosk again. */
    @Override
    public void run() {
        try {
            controller.activity.startActivity(new Intent(controller.activity, controller.activity.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } catch (Exception ignored) {
        }
    }

    public void stop() {
        controller.handler.removeCallbacks(this);
        Object current = registration;
        registration = null;
        if (current == null) return;
        TelephonyManager telephonyManager = controller.activity.getSystemService(TelephonyManager.class);
        try {
            if (current instanceof TelephonyCallback) {
                telephonyManager.unregisterTelephonyCallback((TelephonyCallback) current);
            } else {
                telephonyManager.listen((PhoneStateListener) current, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception ignored) {
        }
    }
}
