/*
 * Holds the two shared dependencies of the IPC classes, which other code in the package reaches
 * through the static getters by passing the manager. Neither value changes after construction.
 */
package ipc;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The context whose package name goes with each request, and the scheduler that runs the queue and
 * the timeouts.
 */
public class IpcManager {
   private final Context context;
   private final ScheduledExecutorService scheduler;

   public IpcManager(Context context, ScheduledExecutorService scheduler) {
      this.context = context;
      this.scheduler = scheduler;
   }

   static ScheduledExecutorService getScheduler(IpcManager manager) {
      return manager.scheduler;
   }

   static Context getContext(IpcManager manager) {
      return manager.context;
   }
}
