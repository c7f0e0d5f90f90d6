// Stand-in for UMP's UserMessagingPlatform, which is not on Maven Central. A form shows nothing: it
// records the person's answer at once, consent unless a test set a refusal.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    /** The person refuses on the next form; set by a test. */
    public static boolean refuseNext;

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    /** Shows the consent form only while consent is not yet given. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (!information.consented) {
            answer(information);
        }
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        answer(getConsentInformation(activity));
        listener.onConsentFormDismissed(null);
    }

    private static void answer(ConsentInformation information) {
        information.formShown = true;
        information.consented = !refuseNext;
        refuseNext = false;
    }
}
