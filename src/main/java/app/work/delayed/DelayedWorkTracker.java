/*
 * Delays each WorkSpec until its next run time and then passes it to a GreedyScheduler. Pending
 * runnables are kept in a map by work id, so scheduling an id again cancels its earlier runnable,
 * and cancel removes it.
 */
package app.work.delayed;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.background.greedy.GreedyScheduler;
import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one pending delayed runnable per work id and hands the work to the scheduler when it is due.
 */
public class DelayedWorkTracker {

    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final GreedyScheduler workScheduler;
    private final RunnableScheduler delayedExecutor;
    /**
     * Maps workSpec.id to the Runnable posted for it; an entry stays after its runnable has run,
     * until schedule or cancel replaces or removes it.
     */
    private final Map runnables;

    public DelayedWorkTracker(GreedyScheduler workScheduler,
                              RunnableScheduler delayedExecutor) {
        this.workScheduler = workScheduler;
        this.delayedExecutor = delayedExecutor;
        this.runnables = new HashMap();
    }

    public void schedule(final WorkSpec workSpec) {
        // Cancelling the earlier runnable first leaves at most one pending hand-off per work id.
        Runnable runnable = (Runnable) runnables.remove(workSpec.id);
        if (runnable != null) {
            delayedExecutor.cancel(runnable);
        }

        runnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, String.format("Scheduling work %s", workSpec.id));
                workScheduler.schedule(workSpec);
            }
        };
        runnables.put(workSpec.id, runnable);

        long now = System.currentTimeMillis();
        // Milliseconds from now until the time returned by workSpec.calculateNextRunTime().
        long delay = workSpec.calculateNextRunTime() - now;
        // For example, a next run time 60000 ms after now gives a delay of 60000.
        delayedExecutor.scheduleWithDelay(delay, runnable);
    }

    public void cancel(String workSpecId) {
        // Cancelling an id with no pending runnable does nothing.
        Runnable runnable = (Runnable) runnables.remove(workSpecId);
        if (runnable != null) {
            delayedExecutor.cancel(runnable);
        }

    }
}
