/*
 * Unchecked exception that names a Feature which is not available.
 */
package api;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
    private final Feature feature;

    public MissingFeatureException(Feature feature) {
        this.feature = feature;
    }

    @Override // java.lang.Throwable
    public String getMessage() {
        // Built on each call, so a null feature yields "Missing null" through String.valueOf.
        return "Missing ".concat(String.valueOf(this.feature));
    }
}
