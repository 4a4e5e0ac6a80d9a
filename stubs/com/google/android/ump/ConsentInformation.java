// Stand-in for the consent SDK's consent state (see UserMessagingPlatform): consent is
// required only when the debug geography is the EEA.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = params.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                    ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        }
        // Success is reported at once on the caller's thread and failure never is, unlike the real
        // SDK's asynchronous request.
        successListener.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean canRequestAds() {
        return consentStatus == ConsentStatus.NOT_REQUIRED || consentStatus == ConsentStatus.OBTAINED;
    }

    /**
     * Never REQUIRED here, unlike the real SDK.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return consentStatus == ConsentStatus.UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
