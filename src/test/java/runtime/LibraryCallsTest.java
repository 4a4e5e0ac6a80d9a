/*
 * Robolectric tests that run the project's wrapper classes against the real Kotlin, Gson, Play
 * services and WorkManager libraries. Each test stands alone. One covers Pair equality, rethrowing
 * a Result failure and a lazy value computed once. Another makes a JsonAdapter tolerate nulls. A
 * third checks exception messages and immediate PendingResults. The last checks that
 * DelayedWorkTracker keeps one pending run per work id, using a recording RunnableScheduler and a
 * GreedyScheduler that only collects the specs handed to it.
 */
package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.work.RunnableScheduler;
import androidx.work.impl.background.greedy.GreedyScheduler;
import androidx.work.impl.model.WorkSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiException;
import api.MissingFeatureException;
import api.PendingResults;
import app.work.delayed.DelayedWorkTracker;
import json.JsonAdapter;
import kotlin.jvm.functions.Function0;

/** The library-call classes running on the real Kotlin, Gson, Play services and WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void pairResultAndLazy() {
        // Equality compares both components and allows null in either; equal pairs give equal hash
        // codes.
        assertEquals(new Pair(null, "b"), new Pair(null, "b"));
        assertEquals(new Pair(null, "b").hashCode(), new Pair(null, "b").hashCode());
        assertNotEquals(new Pair("a", null), new Pair("a", "b"));
        assertNotEquals(new Pair("a", "b"), new Pair("x", "b"));

        // throwOnFailure returns on a plain value, and on a createFailure wrapper it throws the
        // very exception wrapped, checked exceptions included.
        ResultKt.throwOnFailure("ok"); // a success passes
        IOException checked = new IOException("disk");
        try {
            ResultKt.throwOnFailure(ResultKt.createFailure(checked));
            fail();
        } catch (Throwable t) {
            assertSame(checked, t);
        }

        int[] calls = {0};
        // The initializer counts its calls: isInitialized is false before the first access, and
        // the second getValue returns the cached "v1" with calls still at 1.
        SynchronizedLazyImpl lazy = new SynchronizedLazyImpl((Function0<Object>) () -> "v" + ++calls[0], null);
        assertFalse(lazy.isInitialized());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.getValue());
        assertEquals(1, calls[0]);
    }

    @Test
    public void jsonAdapterNullSafe() throws IOException {
        // nullSafe handles JSON null itself, reading it as null and writing null as null, so the
        // inner read and write, which would fail on null, are never reached with it.
        JsonAdapter upper = new JsonAdapter() {
            @Override
            public Object read(JsonReader reader) throws IOException {
                return reader.nextString().toUpperCase();
            }

            @Override
            public void write(JsonWriter writer, Object value) throws IOException {
                writer.value(value.toString().toUpperCase());
            }
        }.nullSafe();

        assertNull(upper.read(new JsonReader(new StringReader("null"))));
        assertEquals("AB", upper.read(new JsonReader(new StringReader("\"ab\""))));
        StringWriter out = new StringWriter();
        upper.write(new JsonWriter(out), null);
        assertEquals("null", out.toString());
        // toJsonTree follows the same path: null becomes JsonNull and "ab" becomes the primitive
        // "AB".
        assertEquals(JsonNull.INSTANCE, upper.toJsonTree(null));
        assertEquals(new JsonPrimitive("AB"), upper.toJsonTree("ab"));
    }

    @Test
    public void apiMessagesAndImmediateResults() throws Exception {
        // The message is the status code, a colon and a space, then the status message, which is
        // empty when none is given, as in "8: ".
        assertEquals("8: ", new ApiException(new Status(8)).getMessage());
        assertEquals("7: sin red", new ApiException(new Status(7, "sin red")).getMessage());
        Feature feature = new Feature("backup", 2L);
        assertEquals("Missing " + feature, new MissingFeatureException(feature).getMessage());

        Status failed = new Status(13, "error");
        // immediateResult accepts a failing status and is ready at once; a success status makes it
        // throw IllegalArgumentException, while immediateStatusResult accepts success.
        PendingResult pending = PendingResults.immediateResult(failed, null);
        assertTrue(((BasePendingResult) pending).isReady());
        // await() refuses the main thread; an immediate result returns at once elsewhere.
        assertSame(failed, Executors.newSingleThreadExecutor().submit(() -> pending.await()).get(5, TimeUnit.SECONDS));
        try {
            PendingResults.immediateResult(Status.RESULT_SUCCESS, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        PendingResult ok = PendingResults.immediateStatusResult(Status.RESULT_SUCCESS, null);
        assertTrue(((BasePendingResult) ok).isReady());
        assertSame(Status.RESULT_SUCCESS, Executors.newSingleThreadExecutor().submit(() -> ok.await()).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void delayedWorkTrackerKeepsOneRunPerWork() {
        List<Runnable> scheduled = new ArrayList<>();
        List<Runnable> cancelled = new ArrayList<>();
        List<Long> delays = new ArrayList<>();
        RunnableScheduler executor = new RunnableScheduler() {
            @Override
            public void scheduleWithDelay(long delayInMillis, Runnable runnable) {
                delays.add(delayInMillis);
                scheduled.add(runnable);
            }

            @Override
            public void cancel(Runnable runnable) {
                cancelled.add(runnable);
            }
        };
        List<WorkSpec> handedOver = new ArrayList<>();
        // This subclass records the specs handed to it instead of scheduling them.
        GreedyScheduler greedy = new GreedyScheduler(RuntimeEnvironment.getApplication(), null, null) {
            @Override
            public void schedule(WorkSpec... workSpecs) {
                handedOver.addAll(Arrays.asList(workSpecs));
            }
        };
        DelayedWorkTracker tracker = new DelayedWorkTracker(greedy, executor);
        WorkSpec spec = new WorkSpec("work-1", "app.SomeWorker");
        // With the period starting now and a 60 s initial delay, the computed delay is positive
        // and at most 60000 ms.
        spec.periodStartTime = System.currentTimeMillis();
        spec.initialDelay = 60_000L;

        // The second schedule call for the same id cancels the first runnable and schedules a new
        // one, so two runnables are recorded and one cancelled.
        tracker.schedule(spec);
        tracker.schedule(spec); // replaces the pending run
        assertEquals(2, scheduled.size());
        assertEquals(List.of(scheduled.get(0)), cancelled);
        assertTrue(delays.get(1) > 0 && delays.get(1) <= 60_000L);

        // Running the pending runnable hands the spec to GreedyScheduler.schedule.
        scheduled.get(1).run();
        assertEquals(List.of(spec), handedOver);

        // Cancelling an unknown id cancels nothing; cancelling work-1 cancels its second runnable
        // even though it has already run.
        tracker.cancel("other"); // nothing pending for it
        tracker.cancel("work-1");
        assertEquals(List.of(scheduled.get(0), scheduled.get(1)), cancelled);
    }
}
