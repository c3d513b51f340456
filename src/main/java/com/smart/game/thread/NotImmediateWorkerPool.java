/*
 * Singleton wrapping its own one-thread WorkerPool; workers queue without bound and run serially
 * in submission order, apart from the other pools' threads.
 */
package com.smart.game.thread;

/**
 * 这里面的任务不需要立即执行，可以有等待，可以串行的执行
 * */
public class NotImmediateWorkerPool {
    private WorkerPool mWorkerPool;
    private static NotImmediateWorkerPool sNotImmediateWorkerPool = new NotImmediateWorkerPool();

    public static NotImmediateWorkerPool getInstance() {
        return sNotImmediateWorkerPool;
    }

    private NotImmediateWorkerPool() {
        mWorkerPool = new WorkerPool(1);
    }

    public void execute(Worker worker) {
        mWorkerPool.execute(worker);
    }
}
