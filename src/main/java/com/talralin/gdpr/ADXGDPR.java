package com.talralin.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the GDPR consent state that the app's consent flow saved in its preferences.
 */
public class ADXGDPR {

    /**
     * The saved result is this enum's ordinal, so the order of the states must not change.
     */
    public enum ADXConsentState {
        ADXConsentStateUnknown,
        ADXConsentStateConfirm,
        ADXConsentStateDenied
    }

    /**
     * Changing either name makes saved consent read as Unknown.
     */
    public static final String PREFERENCES_NAME = "adx_gdpr";
    public static final String KEY_CONSENT_STATE = "consent_state";

    /**
     * @return the saved state's ordinal, or the Unknown state's when none was saved
     */
    public static int getResultGDPR(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Any other int saved under the key, even one outside the enum's range, comes back as is.
        return preferences.getInt(KEY_CONSENT_STATE, ADXConsentState.ADXConsentStateUnknown.ordinal());
    }
}
