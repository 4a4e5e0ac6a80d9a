package sim.salud.cartillaVacunacion2;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The Class {@code ConsentManager} abstracts the functionality of the
 * UMP consent information.
 *
 */

public class ConsentManager {

    /**
     * Single instance of the {@code ConsentManager}.
     */
    private static ConsentManager instance;

    /**
     * Entity that represents consent information and this contains the consent
     * status.
     */
    private final ConsentInformation consentInformation;

    /**
     * Creates a new {@code ConsentManager} obtaining the UMP consent
     * information.
     */
    private ConsentManager(final Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Returns the single {@code ConsentManager} instance, creating it if needed.
     *
     * @return instance of {@code ConsentManager}.
     */
    public static ConsentManager getInstance(final Context context) {
        // This lazy singleton has no synchronization. Only the first context passed is used, and
        // later context arguments are ignored.
        if (null == instance) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /**
     * Invokes the callback method for the generic consent screen.
     *
     * @param callback Object where the logic to execute is found.
     * @param formError Exception that may have occurred on the consent form.
     */
    private static void invokeCallback(ConsentCallback callback, FormError formError) {
        // The callback must not be null. The form result is passed on without being checked.
        callback.onResult(formError);
    }

    /**
     * Loads the consent form and shows it to the user if required.
     *
     * @param activity Current activity and where the form will be displayed.
     * @param callback Object with the logic that will be invoked once the form
     *                 is presented to the user.
     */
    private static void loadConsentForm(Activity activity,
                                        ConsentCallback callback) {
        // The callback also runs when no form is required. In that case UMP passes a null
        // formError.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                formError -> invokeCallback(callback, formError));
    }

    /**
     * Delegates the error of the consent information update to the callback.
     *
     * @param callback   Object where the logic to execute is found.
     * @param formError Exception that may have occurred while updating the
     *                  consent information.
     */
    private static void dispatchFormResult(ConsentCallback callback,
                                           FormError formError) {
        // This is the same delegation as invokeCallback, used for errors from the information
        // update.
        callback.onResult(formError);
    }

    /**
     * Identifies if user consent has been received to request ads.
     *
     * @return true or false depending on consent information if received for
     * user to request ads.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Requests an update of the consent information and then loads and shows
     * the consent form if required.
     *
     * @param hasGDPRFlag: Whether the debug geography is forced to the EEA.
     * @param activity     Current activity and where the form will be displayed.
     * @param callback     Object with the logic that will be invoked once the form
     *                     is presented to the user or an error occurs.
     */
    public void requestConsent(final boolean hasGDPRFlag,
                               final Activity activity,
                               final ConsentCallback callback) {

        // UMP applies debug settings only on a device whose hashed id matches the test id. On
        // other devices the request behaves like a normal one.
        final ConsentDebugSettings debugSettings = hasGDPRFlag ?
                new ConsentDebugSettings.Builder(activity).setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId("B7091F89D454104A1E3CB09C0160AC1D").build() :
                new ConsentDebugSettings.Builder(activity)
                        .addTestDeviceHashedId("B7091F89D454104A1E3CB09C0160AC1D").build();

        final ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // The consent form is only loaded after the information update succeeds. If the update
        // fails, the form is never loaded and the callback receives the update error instead.
        // Either way, the callback runs once.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> loadConsentForm(activity, callback),
                formError -> dispatchFormResult(callback, formError)
        );
    }

    /**
     * Indicates whether a privacy options entry point is required.
     *
     * @return true if the privacy options requirement status is REQUIRED.
     */
    public boolean isPrivacyOptionsRequired() {
        return ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED ==
                consentInformation.getPrivacyOptionsRequirementStatus();
    }

    /**
     * Interface that performs the logic to be executed once the consent form
     * has been presented.
     */
    public interface ConsentCallback {
        /**
         * Execute the functionality to be performed once the consent form is
         * presented.
         *
         * @param formError Object that represents one of the errors that may
         *                  occur.
         */
        void onResult(FormError formError);
    }
}
