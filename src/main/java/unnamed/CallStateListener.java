package unnamed;

import android.telephony.PhoneStateListener;

/** The call state below API 31, handed to the PhoneStateHelper. */
public final class CallStateListener extends PhoneStateListener {
    private final PhoneStateHelper helper;

    public CallStateListener(PhoneStateHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        helper.onCallState(state);
    }
}
