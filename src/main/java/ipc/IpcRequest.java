/*
 * An immutable description of one message, plus a CompletableFuture that is settled only once. A
 * later complete or completeExceptionally has no effect, so whichever comes first of the reply,
 * the timeout or the failure wins.
 */
package ipc;

import android.os.Bundle;

import java.util.concurrent.CompletableFuture;

/**
 * One request to the remote Messenger: its id (sent as arg1), its message code, its data, and the
 * result that a reply, a timeout or a failed client settles.
 */
public class IpcRequest {
   final int id;
   final int what;
   final Bundle data;
   private final boolean oneWay;
   public final CompletableFuture<Bundle> result = new CompletableFuture<>();

   public IpcRequest(int id, int what, Bundle data, boolean oneWay) {
      this.id = id;
      this.what = what;
      this.data = data;
      this.oneWay = oneWay;
   }

   boolean isOneWay() {
      return oneWay;
   }

   @Override
   public String toString() {
      return "Request { what=" + what + " id=" + id + " oneWay=" + oneWay + "}";
   }
}
