// Stand-in for the consent SDK's request parameters (see UserMessagingPlatform).
package com.google.android.ump;

public final class ConsentRequestParameters {
    final int debugGeography;

    private ConsentRequestParameters(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static final class Builder {
        private int debugGeography;

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            // Only the debug geography is kept; the SDK keeps the whole settings object, test
            // device ids included.
            debugGeography = settings.debugGeography;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debugGeography);
        }
    }
}
