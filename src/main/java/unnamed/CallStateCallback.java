package unnamed;

import android.telephony.TelephonyCallback;

/** The call state from API 31, handed to the PhoneStateHelper. */
public final class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    private final PhoneStateHelper helper;

    public CallStateCallback(PhoneStateHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onCallStateChanged(int state) {
        helper.onCallState(state);
    }
}
