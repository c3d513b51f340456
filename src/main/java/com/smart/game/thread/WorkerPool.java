/*
 * Fixed-size thread pool that also tracks submitted workers in mWorkerList so they can be found or
 * cancelled by key. execute cancels queued workers with the same key, records the new one and
 * hands it to CustomThreadPoolExecutor, whose afterExecute hook calls mExecuteListener to drop the
 * finished worker from the list. Every access to the list holds its lock, since both submitting
 * threads and pool threads change it.
 */
package com.smart.game.thread;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkerPool {
	private BlockingQueue<Runnable> mBlockingQueue;
	private CustomThreadPoolExecutor mCustomThreadPoolExecutor;
	private ArrayList<Worker> mWorkerList = new ArrayList<Worker>();
	
	private ExecuteListener mExecuteListener = new ExecuteListener() {
		
		@Override
		public void afterExecute(Runnable r) {
			synchronized (mWorkerList) {
				mWorkerList.remove(r);
			}
		}
	};
	
	public WorkerPool(int threadNum){
		BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
		// Core and maximum size are both threadNum over an unbounded queue, so at most threadNum
		// threads serve tasks and extra work waits in order; with 1, tasks run strictly one after
		// another.
		CustomThreadPoolExecutor customThreadPoolExecutor = new CustomThreadPoolExecutor(threadNum,threadNum, 0, TimeUnit.MILLISECONDS, blockingQueue);
		init(blockingQueue, customThreadPoolExecutor);
	}
	
	public void init(BlockingQueue<Runnable> blockingQueue,CustomThreadPoolExecutor customThreadPoolExecutor) {
		mBlockingQueue = blockingQueue;
		mCustomThreadPoolExecutor = customThreadPoolExecutor;
		mCustomThreadPoolExecutor.setExecuteListener(mExecuteListener);
	}

	public void execute(Worker worker) {
		if (worker == null)
			return;

		// 同键的旧任务先移除
		remove(worker.getKey());
		
		synchronized (mWorkerList) {
			mWorkerList.add(worker);
		}
		
		mCustomThreadPoolExecutor.execute(worker);
	}

	public void remove(String key) {
		if (key == null)
			return;

		synchronized (mWorkerList) {
			// Iterates from the end so removing entries inside the loop does not shift indices
			// still to be visited; the nested lock taken in remove(Worker) is reentrant.
			for (int i = (mWorkerList.size() - 1); i >= 0; i--) {
				Worker worker = mWorkerList.get(i);
				if (key.equals(worker.getKey()))
					remove(worker);
			}
		}
	}
	
	public void remove(Worker worker) {
		if (worker == null)
			return;

		// stop is set first so a worker already taken by a thread but not yet run skips runTask; a
		// running worker is not interrupted and stays listed until afterExecute removes it.
		worker.stop();
		boolean isRemoved = mBlockingQueue.remove(worker);
		if (isRemoved) {
			synchronized (mWorkerList) {
				mWorkerList.remove(worker);
			}
		}
	}
	
	public void removeAll() {
		synchronized (mWorkerList) {
			for (int i = (mWorkerList.size() - 1); i >= 0; i--) {
				Worker worker = mWorkerList.get(i);
				if (worker != null) {
					worker.stop();

					boolean isRemoved = mBlockingQueue.remove(worker);
					if (isRemoved) {
						mWorkerList.remove(worker);
					}
				}
			}
		}
	}
	
	public Worker getWorker(String key) {
		if (key == null)
			return null;
		
		synchronized (mWorkerList) {
			for (int i = 0; i < mWorkerList.size(); i++) {
				Worker task = mWorkerList.get(i);
				if (key.equals(task.getKey()))
					return task;
			}
		}

		return null;
	}
	
	public Worker getAliveWorker(String key) {
		if (key == null)
			return null;
		
		synchronized (mWorkerList) {
			for (int i = 0; i < mWorkerList.size(); i++) {
				Worker task = mWorkerList.get(i);
				// Unlike getWorker, this skips workers that were stopped but are still listed
				// because they were already running.
				if (key.equals(task.getKey()) && !task.isStop())
					return task;
			}

		}
		
		return null;
	}
	
	private boolean containAliveWorker(Worker worker) {
		String key = worker.getKey();
		Worker retWorker = getAliveWorker(key);
		
		return retWorker != null;
	}
	
	public boolean haveAliveWorker(){
		synchronized (mWorkerList) {
			for (int i = 0; i < mWorkerList.size(); i++) {
				Worker task = mWorkerList.get(i);
				if (!task.isStop()){
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void interrupt() {
		// shutdownNow interrupts running threads and discards queued tasks; the executor then
		// rejects any later execute call.
		mCustomThreadPoolExecutor.shutdownNow();
	}
	
	public static class CustomThreadPoolExecutor extends ThreadPoolExecutor {

		private ExecuteListener mExecuteListener;
		
		public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		}

		public void setExecuteListener(ExecuteListener executeListener){
			mExecuteListener = executeListener;
		}
		
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			
			if (mExecuteListener != null){
				mExecuteListener.afterExecute(r);
			}
		}
	}
	
	public interface ExecuteListener {
		public void afterExecute(Runnable r);
	}

}
