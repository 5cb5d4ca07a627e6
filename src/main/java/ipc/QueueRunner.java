/*
 * Drains a messenger client's request queue. Under the client's lock it takes the next request,
 * records it as pending by id and arms a 30-second timeout, then sends it outside the lock. The
 * loop ends when the client is not in state 2, or calls finish() once the queue is empty.
 */
package ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public final class QueueRunner implements Runnable {
   public final MessengerClient client;

   public QueueRunner(MessengerClient client) {
      this.client = client;
   }

   @Override
   public final void run() {
      while (true) {
         IpcRequest request;
         synchronized (client) {
            // Only a connected client (state 2) sends queued requests
            if (client.state != 2) {
               return;
            }
            if (client.queue.isEmpty()) {
               client.finish();
               return;
            }
            request = client.queue.poll();
            // Registered before the send, so the pending entry and its timeout already exist when
            // the message goes out.
            client.pending.put(request.id, request);
            IpcManager.getScheduler(client.manager).schedule(new TimeoutTask(client, request), 30L, TimeUnit.SECONDS);
         }

         if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            Log.d("MessengerIpcClient", "Sending " + request);
         }

         Message message = Message.obtain();
         message.what = request.what;
         // arg1 carries the request id, the same key the request was stored under in pending.
         message.arg1 = request.id;
         message.replyTo = client.messenger;
         Bundle data = new Bundle();
         data.putBoolean("oneWay", request.isOneWay());
         data.putString("pkg", IpcManager.getContext(client.manager).getPackageName());
         data.putBundle("data", request.data);
         message.setData(data);

         try {
            client.connection.send(message);
         } catch (RemoteException e) {
            client.fail(2, e.getMessage());
         }
      }
   }
}
