/*
 * Builds one ExecutorDispatcher at class load from DispatcherConfig's values. Its close always
 * throws, so no user of the shared instance can shut it down for the others.
 */
package dispatch;

/**
 * Holds the dispatcher that IoDispatcher shares.
 */
final class SchedulerHolder {
   static final ExecutorDispatcher dispatcher = new ExecutorDispatcher(DispatcherConfig.corePoolSize,
         DispatcherConfig.maxPoolSize, DispatcherConfig.idleKeepAliveNanos, DispatcherConfig.schedulerName) {
      @Override
      public void close() {
         throw new UnsupportedOperationException("The shared dispatcher cannot be closed");
      }
   };
}
