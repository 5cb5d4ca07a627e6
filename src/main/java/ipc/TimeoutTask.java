/*
 * Runs on the scheduler and passes only the id, so if a reply has already removed the request,
 * timeout finds nothing and does nothing.
 */
package ipc;

/**
 * Fails a request that is still pending when its time is up.
 */
final class TimeoutTask implements Runnable {
   private final MessengerClient client;
   private final IpcRequest request;

   TimeoutTask(MessengerClient client, IpcRequest request) {
      this.client = client;
      this.request = request;
   }

   @Override
   public void run() {
      client.timeout(request.id);
   }
}
