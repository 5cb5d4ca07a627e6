/*
 * Checks, under Robolectric, that IpcRequests queued in a MessengerClient go out only once it is
 * connected, and in order. It also checks that replies, timeouts and remote failures each settle
 * the requests' result futures. A fake remote Messenger on the main looper records every request
 * and replies under the request's arg1. The tests either call client.connected, or set
 * client.queue, client.state and client.connection directly and then run a QueueRunner by hand.
 * The state values 2, 3 and 4 are compared as plain numbers.
 */
package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testing.HostTest.waitUntil;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueueRunnerTest {
    /**
     * A single thread shared with the IpcManager, so the timeout test can peek its queue for the
     * task the runner scheduled and run that task at once rather than wait.
     */
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private final MessengerClient client = new MessengerClient(new IpcManager(RuntimeEnvironment.getApplication(), scheduler), Looper.getMainLooper());
    private final List<Message> received = new CopyOnWriteArrayList<>();
    /** The remote side: keeps each request and answers it under its id. */
    private final Messenger remote = new Messenger(new Handler(Looper.getMainLooper(), request -> {
        // Copied because the looper recycles a message once its callback returns, which would
        // blank the what, arg1 and data that the assertions read later.
        received.add(Message.obtain(request));
        // The reply carries the request's arg1 back, so the client can match it to the waiting
        // request; request 1 gets "for 1".
        Message reply = Message.obtain(null, 0, request.arg1, 0);
        reply.getData().putString("answer", "for " + request.arg1);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            // Rethrown as an error so that a failed reply shows up as a test failure.
            throw new AssertionError(e);
        }
        return true;
    }));

    private static IpcRequest request(int id) {
        Bundle data = new Bundle();
        data.putInt("n", id);
        // Only request 2 passes true, and the first test finds that value in the sent data under
        // "oneWay".
        return new IpcRequest(id, 7, data, id == 2);
    }

    @Test
    public void queuedRequestsAreSentOneAtATimeAndRepliesSettleThem() throws Exception {
        IpcRequest first = request(1);
        IpcRequest second = request(2);
        // Both sends happen before connected, so they can only wait in the queue; received.get(1)
        // being request 2 then shows they went out in the order sent.
        client.send(first);
        client.send(second);
        client.connected(remote);
        waitUntil(() -> second.result.isDone());

        assertEquals("for 1", first.result.get().getString("answer"));
        assertEquals("for 2", second.result.get().getString("answer"));
        Message sent = received.get(1);
        assertEquals(7, sent.what);
        assertEquals(2, sent.arg1);
        assertSame(client.messenger.getBinder(), sent.replyTo.getBinder());
        assertTrue(sent.getData().getBoolean("oneWay"));
        assertEquals("com.lanlanex.gsebstd10science", sent.getData().getString("pkg"));
        assertEquals(2, sent.getData().getBundle("data").getInt("n"));
        // The same state the timeout test expects once its only request has failed, so it follows
        // the queue being emptied either way.
        assertEquals(3, client.state);
    }

    @Test
    public void aClientNotConnectedSendsNothing() throws Exception {
        client.send(request(3));
        new QueueRunner(client).run();
        Thread.sleep(100);
        assertTrue(received.isEmpty());
        // Never connected, so the run sends nothing and the request is still the one entry in the
        // queue.
        assertEquals(1, client.queue.size());
    }

    @Test
    public void aRequestStillPendingWhenItsThirtySecondsAreUpFails() {
        IpcRequest unanswered = request(4);
        client.queue.add(unanswered);
        // The connection's handler accepts every message and never replies, so the request stays
        // pending until its timeout.
        client.state = 2;
        client.connection = new Messenger(new Handler(Looper.getMainLooper(), message -> true));
        new QueueRunner(client).run();

        ScheduledFuture<?> timeout = (ScheduledFuture<?>) scheduler.getQueue().peek();
        // About 30 seconds from the run just made; the bound of 28 leaves up to two seconds for
        // the test itself.
        assertTrue(timeout.getDelay(TimeUnit.SECONDS) > 28);
        ((Runnable) timeout).run();
        assertTrue(unanswered.result.isCompletedExceptionally());
        assertEquals(3, client.state);
    }

    @Test
    public void aRemoteExceptionFailsTheWholeClient() {
        // transact throws DeadObjectException, a RemoteException, so Messenger.send fails; every
        // other binder call returns null.
        IBinder dead = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("transact")) {
                        throw new DeadObjectException();
                    }
                    return null;
                });
        IpcRequest sent = request(5);
        IpcRequest waiting = request(6);
        client.queue.add(sent);
        client.queue.add(waiting);
        client.state = 2;
        client.connection = new Messenger(dead);
        new QueueRunner(client).run();
        assertTrue(sent.result.isCompletedExceptionally());
        // The request behind it fails too, although it was never sent.
        assertTrue(waiting.result.isCompletedExceptionally());
        assertEquals(4, client.state);
    }
}
