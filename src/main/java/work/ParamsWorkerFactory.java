package work;

import android.content.Context;

import androidx.work.b_2;

import async.AsyncResult;

import java.util.UUID;

/**
 * Same shape as WorkerFactory, but the work is built from b_2 data.
 */
public interface ParamsWorkerFactory {
    AsyncResult create(Context context, UUID id, b_2 data);
}
