/*
 * Shared helpers for the Robolectric tests. One ServerStub per JVM serves sample data and is
 * reached through the JVM's HTTP proxy settings, so the app's own URLs are used unchanged.
 * install() prepares the database, preferences and city weather through the app's own update path.
 * settle() lets the main looper and the AsyncTask pool run to rest, and front() builds the last
 * started activity. install() must run before a test reads city weather, and settle() after any
 * step that starts background work.
 */
package com.app.weatherclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ServerStub;

/**
 * Shared setup of the app's tests and of the launcher: the server stand-in, an installed app, and
 * letting the app settle between steps.
 */
public class TestSupport {

	/**
	 * Static so every test class in the JVM shares one server; only the synchronized server()
	 * writes it.
	 */
	private static ServerStub server;

	/** Starts the server stand-in once with its sample data and points the JVM's HTTP proxy at it. */
	public static synchronized ServerStub server() throws IOException {
		if (server == null) {
			server = ServerStub.start(0, "stubs/server/sample-data.json");
			// The proxy port is read back from the running server rather than assumed.
			useServer(server.getPort());
		}
		return server;
	}

	/** The app's addresses stay as written: a proxy on this machine receives every request. */
	public static void useServer(int port) {
		// These are the standard java.net proxy properties that HttpURLConnection reads for plain
		// http requests.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * An installed app: database made, the given cities places (the first one current) with their
	 * weather fetched from the stand-in through the app's own update, firstrun set.
	 */
	public static Context install(int... ids) throws IOException {
		server();
		Context ctx = RuntimeEnvironment.getApplication();
		PrefClass pref = new PrefClass();
		DatabaseClass db = new DatabaseClass();
		db.createDatabase(ctx);
		pref.setDatabase(ctx);
		// Builds the comma list passed to updateWeatherService; for example, ids 1, 2, 3 give
		// "1,2,3".
		String joined = "";
		for (int id : ids) {
			db.addCity(ctx, id);
			joined += (joined.isEmpty() ? "" : ",") + id;
		}
		// ids must hold at least one id, since ids[0] throws on an empty array.
		pref.setCurrentCity(ctx, ids[0]);
		pref.setfirstrun(ctx, 1);
		new ApiClass().updateWeatherService(ctx, joined);
		// The update runs in the background, so settling here makes the stored weather ready when
		// install returns.
		settle();
		return ctx;
	}

	/** Lets the app settle for up to five seconds of its clock. */
	public static void settle() {
		settle(5);
	}

	/**
	 * Runs the main thread's due work and waits for the AsyncTasks (and their HTTP calls) to end,
	 * then moves the clock on by half a second, until the given seconds have passed. While a task
	 * runs, the main thread waits too: its animation frames would move the clock on, and the
	 * code's own 10, 40 and 60 second timeouts must not be reached.
	 */
	public static void settle(int seconds) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A 1 ms frame delay keeps Choreographer frames from moving the clock far per frame.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		// Runs seconds * 2 + 1 passes with a 500 ms advance between them; for example, settle(5)
		// runs 11 passes and moves the clock 5 s.
		for (int step = 0; step <= seconds * 2; step++) {
			// Each pass waits at most 30 s of real time, so a hung task ends the wait and settling
			// moves on instead of blocking forever.
			long deadline = System.currentTimeMillis() + 30000;
			do {
				try {
					// Sleeps in real time without idling main until the pool is empty, so the
					// looper clock stays put while requests are in flight.
					do {
						Thread.sleep(10);
					} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline);
				} catch (InterruptedException e) {
					// An interrupt ends settling at once and may leave work unfinished.
					return;
				}
				// Running main's due messages can deliver finished tasks' results or start new
				// tasks, so the outer loop checks both the pool and the looper again.
				main.idle();
			} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !main.isIdle())
					&& System.currentTimeMillis() < deadline);
			// No advance after the final pass, so the clock moves exactly seconds × 1000 ms.
			if (step < seconds * 2) {
				main.idleFor(Duration.ofMillis(500));
			}
		}
	}

	/** Builds the activity that the app started last and puts it in front. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T front() throws ClassNotFoundException {
		// Consumes the recorded intent, and fails with a NullPointerException if nothing was
		// started since the last such call.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The intent is passed on so the built activity sees its extras.
		T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}
}
