/*
 * Runnable base for WorkerPool tasks: subclasses put their work in runTask, and run skips it
 * entirely if stop was called before the worker started; a key lets the pool replace queued
 * workers sharing it.
 */
package com.smart.game.thread;

public abstract class Worker implements Runnable {
	private boolean mIsStop = false;
	private String mKey = null;//键值,有键值的key任务会先被移除，再添加进去
	
	public Worker() {}
	
	/**
	 * 初始化一个带键的任务
	 * @param key 对一个任务加以区分
	 */
	public Worker(String key){
		mKey = key;
	}
	
	/**
	 * 任务执行体，多继承关系，所以不要再使用run了，有可能出现任务编写者直接继承该方法
	 */
	protected abstract void runTask();
	
	@Override
	public final void run() {
		if (mIsStop)
			return;
		
		runTask();
	}
	
	public void stop() {
		mIsStop = true;
	}
	
	public boolean isStop() {
		return mIsStop;
	}
	
	public String getKey(){
		return mKey;
	}
}
