/*
 * Builds PendingResult objects that already hold their result, so callers get a pending result
 * that is complete before it is returned. The general form rejects a successful status, while the
 * Status form accepts any code.
 */
package api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.StatusPendingResult;
import com.google.android.gms.common.internal.Preconditions;

public abstract class PendingResults {
    public static PendingResult immediateResult(Result result, GoogleApiClient googleApiClient) {
        Preconditions.checkNotNull(result, "Result must not be null");
        // Runs after the null check because it dereferences the result; a success status throws
        // IllegalArgumentException.
        Preconditions.checkArgument(!result.getStatus().isSuccess(), "Status code must not be SUCCESS");
        BasePendingResult pendingResult = new ImmediatePendingResult(googleApiClient, result);
        pendingResult.setResult(result);
        return pendingResult;
    }

    public static PendingResult immediateStatusResult(Status result, GoogleApiClient googleApiClient) {
        Preconditions.checkNotNull(result, "Result must not be null");
        BasePendingResult statusPendingResult = new StatusPendingResult(googleApiClient);
        // The result is set before returning, so the object handed back is already complete with
        // this Status.
        statusPendingResult.setResult(result);
        return statusPendingResult;
    }
}
