package com.fenvezo.engine;

import android.app.Application;
import android.content.Intent;

import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.service.ServiceThread;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import server.ManagementServer;

/**
 * What the native client does from its own thread: calls into the running agent's ServiceThread while the main looper
 * goes on, as it does on a device; and, for an agent enrolled with the stand-in server (Enrolled.enroll), the server's
 * commands, queued at its relay and carried by the native client stand-in.
 */
public class NativeClient {
	private static ManagementServer server;
	private static String computer;

	/** The relay the agent enrolled with: where command() queues. */
	static void enrolled(ManagementServer relay, String computerId) {
		server = relay;
		computer = computerId;
	}

	/**
	 * A server command and its result: for an enrolled agent, queued at the relay, the agent woken as the server's
	 * push does, and the result taken from the report the native client posts there; for an agent set up without a
	 * server, run as the native client runs it.
	 */
	public static boolean command(int id, String argument) throws Exception {
		if (server == null) {
			return call(thread -> thread.nativeExecuteCommand(id, argument));
		}
		final int seq = server.queueCommand(computer, id, argument);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("message", "[{\"udp\":\"GatherActionMV\",\"sv\":\"" + seq + "\"}]"));
		final JSONObject[] report = new JSONObject[1];
		Host.await(() -> {
			for (JSONObject r : server.reports(computer)) {
				if (r.optInt("seq") == seq) {
					report[0] = r;
				}
			}
			return report[0] != null;
		}, 150000);
		if (report[0] == null) {
			throw new AssertionError("no report at the relay for command " + id + " [" + argument + "]");
		}
		return report[0].getBoolean("result");
	}

	/** Calls the running agent's ServiceThread off the main thread, as the native client does, and waits for the answer. */
	public static <T> T call(Function<ServiceThread, T> call) throws Exception {
		final ServiceThread agent = agent();
		FutureTask<T> task = new FutureTask<>(() -> call.apply(agent));
		new Thread(task, "Native client").start();
		Host.await(task::isDone, 120000);
		return task.get(0, TimeUnit.MILLISECONDS);
	}

	/** The agent's running ServiceThread (the native client runs on it), or null. */
	public static ServiceThread agent() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ServiceThread && ((ServiceThread) thread).getInternalThreadState() == ServiceThread.STATE_RUNNING) {
				return (ServiceThread) thread;
			}
		}
		return null;
	}

	/** A file the server sends with a command, as the native client keeps it in the agent's files; its path. */
	public static String write(String name, String content) throws IOException {
		File file = new File(ApplicationPaths.getFilesPath(), name);
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(content);
		}
		return file.getPath();
	}
}
