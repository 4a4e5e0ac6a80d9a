package work;

import android.content.Context;

import async.AsyncResult;

import java.util.UUID;

/**
 * Builds the work for one id from its payload and returns it as an AsyncResult.
 */
public interface WorkerFactory {
    AsyncResult create(Context context, UUID id, WorkPayload payload);
}
