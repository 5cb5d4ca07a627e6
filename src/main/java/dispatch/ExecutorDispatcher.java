/*
 * Adapts a LimitedExecutor to the coroutine dispatcher API; the executor is built once from the
 * pool sizes, keep-alive and name given at construction. Plain and yield dispatches reach it with
 * a default task context, while dispatchInternal lets callers pass their own TaskContext and
 * tail-dispatch flag.
 */
package dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

import java.util.concurrent.Executor;

public abstract class ExecutorDispatcher extends ExecutorCoroutineDispatcher {
   private final long idleKeepAlive;
   private final int maxPoolSize;
   private final int corePoolSize;
   private final String schedulerName;
   private LimitedExecutor scheduler;

   public ExecutorDispatcher(int corePoolSize, int maxPoolSize, long idleKeepAlive, String schedulerName) {
      this.corePoolSize = corePoolSize;
      this.maxPoolSize = maxPoolSize;
      this.idleKeepAlive = idleKeepAlive;
      this.schedulerName = schedulerName;
      // Must run after the four fields are assigned, since createScheduler reads them.
      this.scheduler = this.createScheduler();
   }

   private final LimitedExecutor createScheduler() {
      return new LimitedExecutor(this.corePoolSize, this.maxPoolSize, this.idleKeepAlive, this.schedulerName);
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      // Mask 6 leaves both the context and the tail-dispatch arguments at their defaults, so the
      // false given here is not used.
      LimitedExecutor.dispatch$default(this.scheduler, block, null, false, 6, null);
   }

   @Override
   public void dispatchYield(CoroutineContext context, Runnable block) {
      // Unlike dispatch, only the context is left to its default here, so the true tail-dispatch
      // flag takes effect.
      LimitedExecutor.dispatch$default(this.scheduler, block, null, true, 2, null);
   }

   @Override
   public Executor getExecutor() {
      return this.scheduler;
   }

   public final void dispatchInternal(Runnable block, TaskContext context, boolean tailDispatch) {
      this.scheduler.enqueue(block, context, tailDispatch);
   }
}
