package com.velvonex.sdk.analysis.network;

import com.velvonex.sdk.analysis.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Policy on when async requests are executed.
 *
 * <p>At most {@code maxRequests} tasks run at once; further tasks wait in a queue until a
 * running task finishes.
 */
public class Dispatcher {

    /**
     * Caps how many tasks may be in runningAsyncCalls at once. A task added beyond this waits in
     * readyAsyncCalls.
     */
    private  int maxRequests = 16;
    /** Ready async calls in the order they'll be run. */
    private final Deque<RequestTask> readyAsyncCalls = new ArrayDeque<>();
    /** Running asynchronous calls. */
    private final Deque<RequestTask> runningAsyncCalls = new ArrayDeque<>();
    /** Executes calls. */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * A task starts at once only while fewer than maxRequests are running, so with 16 running the
     * 17th is queued. This method is synchronized with finished, so the size check and the add
     * happen as one step.
     */
    synchronized void enqueue(RequestTask requestTask) {
      if (runningAsyncCalls.size() < maxRequests){
          runningAsyncCalls.add(requestTask);
          requestTask.executeOnExecutor(executorService);
      }else{
          Log.d("请求数目已经达到最大值，存入预备队列");
          readyAsyncCalls.add(requestTask);
      }
    }

    /**
     * This is only called from finished while the lock on this is held, so both deques are
     * accessed under one monitor.
     */
    private void promoteCalls() {

        if (runningAsyncCalls.size() >= maxRequests) return; // Already running max capacity.
        if (readyAsyncCalls.isEmpty()) return; // No ready calls to promote.

        for (Iterator<RequestTask> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
            RequestTask call = i.next();

            // The task moves from ready to running before it starts, so a running task is never
            // also in the ready queue.
            if (!readyAsyncCalls.remove(call)) throw new AssertionError("Call wasn't in-flight!");
            runningAsyncCalls.add(call);
            Log.d("requestTask从等待队列被调起："+call);
            call.executeOnExecutor(executorService);

            // Promotion stops as soon as the running set is full again, leaving the rest queued in
            // order.
            if (runningAsyncCalls.size() >= maxRequests) return; // Reached max capacity.
        }
    }

    /** Signals that a task has completed and starts waiting tasks if there is room. */
    void finished(RequestTask call) {
        synchronized (this) {
            // Every finished task must be one that is in runningAsyncCalls. Its removal frees the
            // slot that promoteCalls then fills.
            if (!runningAsyncCalls.remove(call)) throw new AssertionError("Call wasn't in-flight!");
            promoteCalls();
        }
    }


}
