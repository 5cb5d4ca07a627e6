package dispatch;

import H3.l0_2;

import java.util.concurrent.Executor;

/**
 * Dispatches every block to one LimitedExecutor built from the constructor's pool sizes,
 * keep-alive and name.
 */
public abstract class ExecutorDispatcher extends l0_2 {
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
      // createScheduler reads the fields, so they must all be assigned before this line.
      this.scheduler = this.createScheduler();
   }

   private final LimitedExecutor createScheduler() {
      return new LimitedExecutor(this.corePoolSize, this.maxPoolSize, this.idleKeepAlive, this.schedulerName);
   }

   @Override
   public void U(r3.i_2 context, Runnable block) {
      LimitedExecutor.dispatch$default(this.scheduler, block, null, false, 6, null);
   }

   @Override
   public void V(r3.i_2 context, Runnable block) {
      // Unlike U, only the context is left to its default here, so the true tail-dispatch flag
      // takes effect.
      LimitedExecutor.dispatch$default(this.scheduler, block, null, true, 2, null);
   }

   @Override
   public Executor Y() {
      return (Executor)this.scheduler;
   }

   public final void dispatchInternal(Runnable block, TaskContext context, boolean tailDispatch) {
      this.scheduler.enqueue(block, context, tailDispatch);
   }
}
