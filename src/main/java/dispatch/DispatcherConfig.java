/*
 * Constants read once at class load: two shared task contexts and the pool limits. corePoolSize is
 * never below 2, so 1 CPU gives 2 and 8 CPUs give 8.
 */
package dispatch;

/**
 * The shared scheduler's settings and the two task contexts.
 */
final class DispatcherConfig {
   static final TaskContext nonBlockingContext = new TaskContext(false);
   static final TaskContext blockingContext = new TaskContext(true);
   static final int corePoolSize = Math.max(2, Runtime.getRuntime().availableProcessors());
   static final int maxPoolSize = 64;
   static final long idleKeepAliveNanos = 60_000_000_000L;
   static final String schedulerName = "DefaultDispatcher";
}
