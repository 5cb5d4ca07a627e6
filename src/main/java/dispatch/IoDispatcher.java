/*
 * Singleton dispatcher that sends every task to the shared SchedulerHolder dispatcher, tagged with
 * the blocking task context, so it runs on that pool instead of owning one.
 */
package dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

final class IoDispatcher extends CoroutineDispatcher {
   public static final IoDispatcher instance = new IoDispatcher();

   private IoDispatcher() {
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      SchedulerHolder.dispatcher.dispatchInternal(block, DispatcherConfig.blockingContext, false);
   }

   @Override
   public void dispatchYield(CoroutineContext context, Runnable block) {
      SchedulerHolder.dispatcher.dispatchInternal(block, DispatcherConfig.blockingContext, true);
   }

   @Override
   public CoroutineDispatcher limitedParallelism(int parallelism) {
      LimitedDispatcherKt.checkParallelism(parallelism);
      // checkParallelism rejects values below 1. A limit at or above the pool's maximum size can
      // never bind, so the unrestricted dispatcher is returned; smaller limits get a limited view.
      return parallelism >= DispatcherConfig.maxPoolSize ? this : super.limitedParallelism(parallelism);
   }
}
