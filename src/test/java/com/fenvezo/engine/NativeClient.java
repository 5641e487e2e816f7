package com.fenvezo.engine;

import com.fenvezo.engine.service.ServiceThread;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * What the native client does from its own thread, until the stand-in server's relay carries it: calls into the
 * running agent's ServiceThread while the main looper goes on, as it does on a device.
 */
public class NativeClient {

	/** A server command as the native client runs it (to be queued at the relay once the relay carries commands). */
	public static boolean command(int id, String argument) throws Exception {
		return call(thread -> thread.nativeExecuteCommand(id, argument));
	}

	/** Calls the running agent's ServiceThread off the main thread, as the native client does, and waits for the answer. */
	public static <T> T call(Function<ServiceThread, T> call) throws Exception {
		ServiceThread running = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ServiceThread && ((ServiceThread) thread).getInternalThreadState() == ServiceThread.STATE_RUNNING) {
				running = (ServiceThread) thread;
			}
		}
		final ServiceThread agent = running;
		FutureTask<T> task = new FutureTask<>(() -> call.apply(agent));
		new Thread(task, "Native client").start();
		Host.await(task::isDone, 120000);
		return task.get(0, TimeUnit.MILLISECONDS);
	}
}
