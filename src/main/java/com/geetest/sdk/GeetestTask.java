/*
 * Runs a GeetestRequest through ThreadPoolManager and calls its GeetestCallback from that same
 * runnable: code 1 for a non-null result, 0 otherwise. A static list holds every task still
 * waiting for its answer. The static cancel() flags all of those tasks so their callbacks are
 * skipped.
 */
package com.geetest.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one request on the ThreadPoolManager and hands its result to a callback. cancel() stops
 * every task that has not answered yet: their callbacks are not called.
 */
public class GeetestTask {
    /**
     * Shared by all tasks and guarded by its own lock, since execute, the worker runnables and
     * cancel touch it from different threads.
     */
    private static final List<GeetestTask> RUNNING = new ArrayList<GeetestTask>();
    /**
     * Volatile, so a flag set by cancel() on one thread is seen by the worker before it would call
     * back.
     */
    private volatile boolean cancelled;

    public static GeetestTask create() {
        return new GeetestTask();
    }

    public <T> void execute(final GeetestRequest<T> request, final GeetestCallback<T> callback) {
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String message = "";
                try {
                    result = request.perform();
                } catch (Exception e) {
                    message = e.toString();
                    GT3Logger.e("GeetestTask", message);
                }
                synchronized (RUNNING) {
                    RUNNING.remove(GeetestTask.this);
                }
                if (!cancelled) {
                    // A null result gives code 0 even with no exception, for example when
                    // geetestAnswer saw an "error" status; the message is then empty.
                    callback.onResult(result == null ? 0 : 1, message, result);
                }
            }
        });
    }

    public static void cancel() {
        synchronized (RUNNING) {
            for (GeetestTask task : RUNNING) {
                task.cancelled = true;
            }
            // Clearing the list here leaves any task started after cancel() unaffected.
            RUNNING.clear();
        }
    }
}
