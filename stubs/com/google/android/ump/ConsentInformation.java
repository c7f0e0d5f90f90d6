// Stand-in for UMP's ConsentInformation, which is not on Maven Central: the app's one consent state.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /** The answer to the next consent update instead of success; set by a test. */
    public static FormError nextUpdateError;

    boolean consented;
    boolean formShown;

    ConsentInformation() {
    }

    public boolean canRequestAds() {
        return consented;
    }

    /** Required once the consent form was shown. */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return formShown ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        FormError error = nextUpdateError;
        nextUpdateError = null;
        if (error != null) {
            onFailure.onConsentInfoUpdateFailure(error);
        } else {
            onSuccess.onConsentInfoUpdateSuccess();
        }
    }
}
