/*
 * Queues blocks and hands them to an unbounded pool of daemon threads, keeping its own counts of
 * what is running so that the limits come from those counts and not from the pool. enqueue adds a
 * task and calls startRunnable under this executor's lock. When a task's block ends, run frees its
 * slot and calls startRunnable again, so the queue drains as slots open. The queue and both
 * counters are guarded by this object's monitor.
 */
package dispatch;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs blocks on threads named after the scheduler: non-blocking blocks on at most corePoolSize
 * threads at once, blocking ones on up to maxPoolSize; idle threads end after the keep-alive (in
 * nanoseconds). A block dispatched from one of its own threads runs next, ahead of the queue,
 * unless it is a tail dispatch, which runs after what is queued.
 */
public class LimitedExecutor implements Executor {
   private final int corePoolSize;
   private final int maxPoolSize;
   private final ThreadPoolExecutor threads;
   /**
    * Tasks not yet started, in the order they will run; guarded by this.
    */
   private final ArrayDeque<Task> queue = new ArrayDeque<>();
   /**
    * Becomes true on a pool thread once it has run a task and is never reset; pool threads run
    * nothing but run.
    */
   private final ThreadLocal<Boolean> ownThread = ThreadLocal.withInitial(() -> false);
   private int running;
   /**
    * A subset of running that startRunnable keeps at or below corePoolSize.
    */
   private int runningNonBlocking;

   private static final class Task {
      final Runnable block;
      final boolean blocking;

      Task(Runnable block, boolean blocking) {
         this.block = block;
         this.blocking = blocking;
      }
   }

   public LimitedExecutor(int corePoolSize, int maxPoolSize, long idleKeepAlive, String schedulerName) {
      this.corePoolSize = corePoolSize;
      this.maxPoolSize = maxPoolSize;
      // Numbers worker threads from 1 within this executor.
      AtomicInteger count = new AtomicInteger();
      // The counts above bound the blocks running; a thread that has just finished one may still be
      // handing on to the next, so the pool itself is not capped.
      this.threads = new ThreadPoolExecutor(0, Integer.MAX_VALUE, idleKeepAlive, TimeUnit.NANOSECONDS,
            new SynchronousQueue<>(), block -> {
               Thread thread = new Thread(block, schedulerName + "-worker-" + count.incrementAndGet());
               thread.setDaemon(true);
               return thread;
            });
   }

   /**
    * Kotlin's default-argument bridge: bit 2 of mask leaves the context at its default (non-blocking)
    * and bit 4 leaves tailDispatch at its default (false).
    */
   public static void dispatch$default(LimitedExecutor executor, Runnable block, TaskContext context,
                                       boolean tailDispatch, int mask, Object unused) {
      if ((mask & 2) != 0) {
         context = DispatcherConfig.nonBlockingContext;
      }
      if ((mask & 4) != 0) {
         tailDispatch = false;
      }
      executor.enqueue(block, context, tailDispatch);
   }

   @Override
   public void execute(Runnable block) {
      enqueue(block, DispatcherConfig.nonBlockingContext, false);
   }

   /**
    * Both entry points end here; the context supplies only the blocking flag.
    */
   public void enqueue(Runnable block, TaskContext context, boolean tailDispatch) {
      Task task = new Task(block, context.blocking);
      synchronized (this) {
         if (ownThread.get() && !tailDispatch) {
            queue.addFirst(task);
         } else {
            queue.addLast(task);
         }
         // This runs under the same lock, so the new task may start at once on an idle or new pool
         // thread.
         startRunnable();
      }
   }

   /**
    * The caller must hold this monitor. Walks the queue in order, starts each task that fits and
    * leaves queued any non-blocking tasks that don't, keeping their order. For example, with core
    * 2, queue [N1, N2, N3, B1] and nothing running: N1 and N2 start, N3 stays, B1 starts, and
    * running becomes 3.
    */
   private void startRunnable() {
      Iterator<Task> pending = queue.iterator();
      while (pending.hasNext() && running < maxPoolSize) {
         Task task = pending.next();
         if (!task.blocking && runningNonBlocking >= corePoolSize) {
            continue;
         }
         pending.remove();
         running++;
         if (!task.blocking) {
            runningNonBlocking++;
         }
         // With no core threads and a SynchronousQueue, this hands the task to an idle thread or
         // creates a new one, so nothing waits inside the pool.
         threads.execute(() -> run(task));
      }
   }

   private void run(Task task) {
      ownThread.set(true);
      try {
         task.block.run();
      } finally {
         // This runs even if the block throws, so a failing block still frees its slot and lets
         // the next queued task start.
         synchronized (this) {
            running--;
            if (!task.blocking) {
               runningNonBlocking--;
            }
            startRunnable();
         }
      }
   }
}
