package work;

import android.content.Context;

import androidx.work.Data;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

/**
 * Same shape as WorkerFactory, but the work is built from Data.
 */
public interface ParamsWorkerFactory {
    ListenableFuture create(Context context, UUID id, Data data);
}
