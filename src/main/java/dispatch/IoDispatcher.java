package dispatch;

import H3.G_2;

/**
 * Single instance that hands every block to the shared dispatcher, tagged with the blocking
 * context.
 */
final class IoDispatcher extends G_2 {
   public static final IoDispatcher instance = new IoDispatcher();

   private IoDispatcher() {
   }

   @Override
   public void U(r3.i_2 context, Runnable block) {
      SchedulerHolder.dispatcher.dispatchInternal(block, DispatcherConfig.blockingContext, false);
   }

   @Override
   public void V(r3.i_2 context, Runnable block) {
      SchedulerHolder.dispatcher.dispatchInternal(block, DispatcherConfig.blockingContext, true);
   }

   @Override
   public G_2 X(int parallelism) {
      M3.n_2.a(parallelism);
      // A limit at or above maxPoolSize cannot narrow anything, so this instance is returned as
      // is.
      return (G_2)(parallelism >= DispatcherConfig.maxPoolSize ? this : super.X(parallelism));
   }
}
