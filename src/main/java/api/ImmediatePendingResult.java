package api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * Pending result that already holds its result; a failure is answered with that same result.
 */
final class ImmediatePendingResult extends BasePendingResult {
    private final Result result;

    ImmediatePendingResult(GoogleApiClient googleApiClient, Result result) {
        super(googleApiClient);
        this.result = result;
    }

    @Override
    protected Result createFailedResult(Status status) {
        return result;
    }
}
