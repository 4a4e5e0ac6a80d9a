package app.work.delayed;

import work.j_2;
import work.q_2;

import app.work.delayed.b_2;

import java.util.HashMap;
import java.util.Map;

import o0.p_2;

/**
 * Keeps one pending delayed runnable per work id and hands the work to the scheduler when it is due.
 */
public class DelayedWorkTracker {

    static final String TAG = j_2.f("DelayedWorkTracker");

    final b_2 workScheduler;
    private final q_2 delayedExecutor;
    /**
     * Pending runnables keyed by the work spec's id field, at most one per id.
     */
    private final Map runnables;

    public DelayedWorkTracker(b_2 workScheduler,
                              q_2 delayedExecutor) {
        this.workScheduler = workScheduler;
        this.delayedExecutor = delayedExecutor;
        this.runnables = new HashMap();
    }

    /**
     * Any pending runnable for the same id is withdrawn first, so rescheduling never runs the work
     * twice.
     */
    public void schedule(final p_2 workSpec) {
        Runnable runnable = (Runnable) runnables.remove(workSpec.a);
        if (runnable != null) {
            delayedExecutor.b(runnable);
        }

        runnable = new Runnable() {
            @Override
            public void run() {
                j_2.c().a(TAG, String.format("Scheduling work %s", workSpec.a));
                workScheduler.f(workSpec);
            }
        };
        runnables.put(workSpec.a, runnable);

        long now = System.currentTimeMillis();
        // Milliseconds from now until the time returned by workSpec.a().
        long delay = workSpec.a() - now;
        delayedExecutor.a(delay, runnable);
    }

    /**
     * Does nothing when no runnable is pending for the id.
     */
    public void cancel(String workSpecId) {
        Runnable runnable = (Runnable) runnables.remove(workSpecId);
        if (runnable != null) {
            delayedExecutor.b(runnable);
        }

    }
}
