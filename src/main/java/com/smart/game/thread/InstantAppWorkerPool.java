/*
 * Eagerly created singleton around a one-thread WorkerPool, so workers run serially;
 * KEY_INSTANT_APP_ENGINE_DOWNLOAD is a key callers can give a Worker so a newer one replaces a
 * queued one.
 */
package com.smart.game.thread;

public class InstantAppWorkerPool {

    public static final String KEY_INSTANT_APP_ENGINE_DOWNLOAD = "keyInstantAppEngineDownload";

    private WorkerPool mWorkerPool;
    private static final int corePoolSize = 1;
    private static InstantAppWorkerPool sInstantAppWorkerPool = new InstantAppWorkerPool();

    private InstantAppWorkerPool() {
        mWorkerPool = new WorkerPool(corePoolSize);
    }

    public static InstantAppWorkerPool getInstance() {
        return sInstantAppWorkerPool;
    }

    public void execute(Worker worker) {
        mWorkerPool.execute(worker);
    }
}
