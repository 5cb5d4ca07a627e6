/*
 * Tests a coroutine dispatcher built on the LimitedExecutor scheduler, with no Android host.
 * IoDispatcher.instance runs coroutines on scheduler threads, and limitedParallelism returns the
 * same dispatcher at the configured maximum and a narrower one below it. LimitedExecutor decides
 * the order of tasks dispatched from a running task, and it caps how many tasks run at once
 * according to their TaskContext.
 */
package dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.coroutines.BuildersKt;

import org.junit.Test;

public class DispatchersTest {
    @Test
    public void aCoroutineOnTheIoDispatcherRunsToItsEndOnASchedulerThread() throws Exception {
        // From Java the block is a Function2 taking scope and continuation; it returns the thread
        // name without suspending.
        String thread = BuildersKt.runBlocking(IoDispatcher.instance, (scope, continuation) -> Thread.currentThread().getName());
        assertTrue(thread, thread.startsWith("DefaultDispatcher-worker-"));
        // The holder's dispatcher must be backed by a LimitedExecutor.
        assertTrue(SchedulerHolder.dispatcher.getExecutor() instanceof LimitedExecutor);
    }

    @Test
    public void limitedParallelismNarrowsOnlyBelowTheMaxPoolSize() {
        assertSame(IoDispatcher.instance, IoDispatcher.instance.limitedParallelism(DispatcherConfig.maxPoolSize));
        assertNotSame(IoDispatcher.instance, IoDispatcher.instance.limitedParallelism(2));
        // A parallelism of zero is rejected.
        assertThrows(IllegalArgumentException.class, () -> IoDispatcher.instance.limitedParallelism(0));
    }

    @Test
    public void theDefaultMaskRunsNonBlockingWorkNextAndTailWorkLast() throws Exception {
        // Core size 1, max 4, a one-second keep-alive given in nanoseconds, and the name "Test".
        LimitedExecutor executor = new LimitedExecutor(1, 4, TimeUnit.SECONDS.toNanos(1), "Test");
        List<String> order = new CopyOnWriteArrayList<>();
        executor.execute(() -> {
            // dispatch$default is Kotlin's default-argument bridge: bit value 2 defaults the
            // second parameter and 4 the third. Mask 2 keeps the true here, while mask 6 also
            // defaults the boolean, so the true on the next line is ignored.
            LimitedExecutor.dispatch$default(executor, () -> order.add("tail"), null, true, 2, null);
            LimitedExecutor.dispatch$default(executor, () -> order.add("next"), null, true, 6, null);
            // Added by the running task before either dispatched task can run, since core size 1
            // gives them no other thread.
            order.add("first");
        });
        // Polls up to 50 × 20 ms, about one second.
        for (int i = 0; i < 50 && order.size() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of("first", "next", "tail"), order);
    }

    @Test
    public void nonBlockingWorkIsHeldToTheCoreSizeAndBlockingWorkToTheMax() throws Exception {
        LimitedExecutor executor = new LimitedExecutor(1, 3, TimeUnit.SECONDS.toNanos(1), "Test");
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger running = new AtomicInteger();
        Runnable hold = () -> {
            running.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        };
        // Two non-blocking and three blocking tasks, each held on the latch.
        for (TaskContext context : new TaskContext[]{DispatcherConfig.nonBlockingContext, DispatcherConfig.nonBlockingContext,
                DispatcherConfig.blockingContext, DispatcherConfig.blockingContext, DispatcherConfig.blockingContext}) {
            executor.enqueue(hold, context, false);
        }
        for (int i = 0; i < 50 && running.get() < 3; i++) {
            Thread.sleep(20);
        }
        // An extra 100 ms lets any task over the cap start, so reading 3 shows the cap and not a
        // slow start.
        Thread.sleep(100);
        // With core 1 and max 3, only three tasks start while all of them are held.
        assertEquals(3, running.get());
        // Releasing the latch lets held tasks finish, which frees threads for the two waiting
        // ones.
        release.countDown();
        for (int i = 0; i < 50 && running.get() < 5; i++) {
            Thread.sleep(20);
        }
        assertEquals(5, running.get());
    }
}
