package work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

/**
 * Builds the work for one id from its payload and returns it as a ListenableFuture.
 */
public interface WorkerFactory {
    ListenableFuture create(Context context, UUID id, WorkerParameters payload);
}
