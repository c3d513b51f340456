/*
 * Process-wide singleton wrapping a one-thread WorkerPool, so workers run one at a time in
 * submission order, with same-key queued workers replaced as WorkerPool.execute does.
 */
package com.smart.game.thread;

/**
 * 这里面的任务需要立即执行，并且需要快速的执行，不能有等待
 * */
public class ImmediateAndQuickWorkerPool {
    private WorkerPool mWorkerPool;
    private static ImmediateAndQuickWorkerPool sImmediateWorkerPool = new ImmediateAndQuickWorkerPool();

    public static ImmediateAndQuickWorkerPool getInstance() {
        return sImmediateWorkerPool;
    }

    private ImmediateAndQuickWorkerPool() {
        mWorkerPool = new WorkerPool(1);
    }

    public void execute(Worker worker) {
        mWorkerPool.execute(worker);
    }
}
