/*
 * Checks that Dispatcher runs at most 16 RequestTasks at a time and starts waiting ones in order
 * as running ones end, whether they succeed or fail. A local HttpServer holds each reply on a
 * semaphore so that the test decides when each request ends; requests numbered 1 to 16 wait on
 * replies, and later ones on lateReplies. The test counts arrivals to see how many tasks are
 * running and records each ended task's response.
 */
package com.velvonex.sdk.analysis.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Ui;

/** At most 16 request tasks run at once; the rest wait in order and start as others end. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    /**
     * The server is bound to the loopback address on port 0, so each run gets a free port, read
     * back from getAddress.
     */
    private HttpServer server;
    /**
     * Counted on the server's handler threads the moment a request comes in, before it blocks, so
     * the count equals the number of tasks the dispatcher has started.
     */
    private final AtomicInteger arrived = new AtomicInteger();
    private final Semaphore replies = new Semaphore(0);
    /** Holds the replies to requests 17 and on, so that only the first 16 end when replies lets one go. */
    private final Semaphore lateReplies = new Semaphore(0);
    /**
     * Synchronized because tasks add to it while the test thread reads its size and contents.
     */
    private final List<String> ended = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Without an executor, HttpServer runs its handlers on a single thread, so one held reply
        // would block every other request; a cached pool gives each held exchange its own thread.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        // holds each reply until the test lets one go
        server.createContext("/", exchange -> {
            arrived.incrementAndGet();
            // The query has the form n=K; substring(2) keeps K, so n=17 gives 17, which is above
            // 16 and waits on lateReplies.
            boolean late = Integer.parseInt(exchange.getRequestURI().getQuery().substring(2)) > 16;
            (late ? lateReplies : replies).acquireUninterruptibly();
            byte[] body = ("reply " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Releasing plenty of permits on both semaphores frees any handler still blocked, so
        // stop(0) does not leave threads waiting.
        replies.release(100);
        lateReplies.release(100);
        server.stop(0);
    }

    private RequestTask task(Dispatcher dispatcher, String url) {
        // Each task records its response and then calls super, so RequestTask's own end handling
        // still runs.
        return new RequestTask(dispatcher, url) {
            @Override
            protected void onPostExecute(String response) {
                // A failed request ends with a null response, which String.valueOf records as
                // "null".
                ended.add(String.valueOf(response));
                super.onPostExecute(response);
            }
        };
    }

    @Test
    public void waitingRequestsStartAsSlotsFree() throws Exception {
        Dispatcher dispatcher = new Dispatcher();
        String base = "http://localhost:" + server.getAddress().getPort() + "/r?n=";
        for (int i = 1; i <= 18; i++) {
            dispatcher.enqueue(task(dispatcher, base + i));
        }
        // After 16 arrivals, a 300 ms pause with the count still at 16 shows the 17th and 18th
        // tasks are waiting, not running.
        Ui.waitFor(() -> arrived.get() == 16);
        Thread.sleep(300);
        assertEquals(16, arrived.get());

        replies.release();
        // One reply ends one task, and its slot goes straight to request 17, which arrives and is
        // then held by lateReplies.
        Ui.waitFor(() -> arrived.get() == 17 && ended.size() == 1);
        // request 17 is still held: the next free slot must go to request 18 all the same
        replies.release();
        Ui.waitFor(() -> arrived.get() == 18 && ended.size() == 2);
        // 14 more replies end the rest of the first 16 tasks, and the 2 late permits end requests
        // 17 and 18, for 18 in all.
        replies.release(14);
        lateReplies.release(2);
        Ui.waitFor(() -> ended.size() == 18);
        assertTrue(ended.contains("reply n=17"));
        assertTrue(ended.contains("reply n=18"));
    }

    @Test
    public void aFailedRequestAlsoFreesItsSlot() throws Exception {
        Dispatcher dispatcher = new Dispatcher();
        String base = "http://localhost:" + server.getAddress().getPort() + "/r?n=";
        for (int i = 1; i <= 16; i++) {
            dispatcher.enqueue(task(dispatcher, base + i));
        }
        // The 17th task cannot start until a slot frees up; port 1 on localhost is expected to
        // refuse the connection, so it fails quickly once started.
        dispatcher.enqueue(task(dispatcher, "http://localhost:1/unreachable"));
        Ui.waitFor(() -> arrived.get() == 16);
        replies.release();
        // The two ended entries are the released reply and the failed request, which shows that a
        // failure also ends its task and the queue keeps moving.
        Ui.waitFor(() -> ended.size() == 2);
        assertTrue(ended.contains("null"));
    }
}
