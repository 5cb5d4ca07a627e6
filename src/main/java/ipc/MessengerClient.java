/*
 * send adds a request to the queue, and once the client is connected a QueueRunner on the
 * manager's scheduler sends it. Waiting requests sit in pending, keyed by id, until handleMessage,
 * timeout or fail settles them, each under this client's lock. When nothing is queued or pending,
 * finish drops the connection.
 */
package ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A client of a remote Messenger. State 2 is connected, 3 finished, 4 failed. Queued requests are
 * sent by QueueRunner; replies come back to this client's own messenger and settle the pending
 * request that has their arg1 as id.
 */
public class MessengerClient implements Handler.Callback {
   final IpcManager manager;
   final Messenger messenger;
   final Queue<IpcRequest> queue = new ArrayDeque<>();
   final SparseArray<IpcRequest> pending = new SparseArray<>();
   Messenger connection;
   int state = 0;

   public MessengerClient(IpcManager manager, Looper replyLooper) {
      this.manager = manager;
      // Replies arrive on replyLooper and are passed to this client's handleMessage.
      this.messenger = new Messenger(new Handler(replyLooper, this));
   }

   /** The remote Messenger is bound: send what is queued. */
   public synchronized void connected(Messenger connection) {
      this.connection = connection;
      state = 2;
      IpcManager.getScheduler(manager).execute(new QueueRunner(this));
   }

   public synchronized void send(IpcRequest request) {
      queue.add(request);
      // Before the connection is made, requests only wait in the queue; connected later starts a
      // runner for all of them.
      if (state == 2) {
         IpcManager.getScheduler(manager).execute(new QueueRunner(this));
      }
   }

   @Override
   public boolean handleMessage(Message reply) {
      IpcRequest request;
      synchronized (this) {
         request = pending.get(reply.arg1);
         // A reply with no pending request, such as one whose timeout has already fired, is
         // dropped but still reported as handled.
         if (request == null) {
            return true;
         }
         pending.remove(reply.arg1);
         finish();
      }
      // Completed after leaving the lock, so any dependent actions that run on this thread don't
      // hold the client's monitor.
      request.result.complete(reply.getData());
      return true;
   }

   synchronized void timeout(int id) {
      IpcRequest request = pending.get(id);
      if (request != null) {
         pending.remove(id);
         request.result.completeExceptionally(new IllegalStateException("Timed out waiting for " + request));
         finish();
      }
   }

   /** With nothing queued or pending, the connection is done with. */
   synchronized void finish() {
      if (state == 2 && queue.isEmpty() && pending.size() == 0) {
         state = 3;
         connection = null;
      }
   }

   /** Fails every queued and pending request; the client is of no further use. */
   synchronized void fail(int code, String message) {
      // For example, fail(5, "lost") settles every request with the message "5: lost".
      state = 4;
      IllegalStateException failure = new IllegalStateException(code + ": " + message);
      for (IpcRequest request : queue) {
         request.result.completeExceptionally(failure);
      }
      queue.clear();
      for (int i = 0; i < pending.size(); i++) {
         pending.valueAt(i).result.completeExceptionally(failure);
      }
      pending.clear();
   }
}
