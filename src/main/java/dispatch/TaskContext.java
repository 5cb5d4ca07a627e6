/*
 * Immutable flag holder; DispatcherConfig keeps one shared instance for each value.
 */
package dispatch;

/**
 * Tags a dispatched block as blocking (IO) or not; a LimitedExecutor runs blocking blocks on up to
 * its max pool size and the others on at most its core pool size.
 */
public final class TaskContext {
   public final boolean blocking;

   public TaskContext(boolean blocking) {
      this.blocking = blocking;
   }
}
