/*
 * Shared helpers for the Robolectric tests. They run one PortalServer on port 80 for the whole JVM
 * run, serving a copy of the data file that every start restores and logging each request to a
 * file that tests read line by line. A test calls mark before an action and then searches the
 * lines logged after it with logged. settle and waitUntil let the app's background loads finish
 * and post their results to the main looper before asserts run. startHome and storeLogin repeat
 * the app's own launch and login steps.
 */
package de.quarotor.geile_karre;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import de.quarotor.geile_karre.Daten.BMWAccount;
import de.quarotor.geile_karre.Daten.PersistentCookieStore;
import de.quarotor.geile_karre.Service.BMWService;
import de.quarotor.geile_karre.Service.LoginElement;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import portal.PortalServer;

/** Runs the portal stand-in once per test run and reads its log; the phone's waits. */
public final class PortalSupport {

	public static final File DATA = new File("target/portal-test-data.xml");
	public static final File LOG = new File("target/portal-test.log");
	/**
	 * The data file can be chosen with the system property portal.data; the server only ever works
	 * on the copy in DATA, never on this file.
	 */
	private static final File ORIGINAL = new File(System.getProperty("portal.data", "stubs/portal/portal-data.xml"));

	private PortalSupport() {
	}

	/** Starts the stand-in on port 80 unless this run has it already, and resets the app's statics. */
	public static void start() throws IOException {
		restoreData();
		// The log is deleted only on the first start of the run; system properties last for the
		// whole JVM, so later tests append to it and use mark to skip older lines.
		if (System.getProperty("portal.started") == null) {
			Files.deleteIfExists(LOG.toPath());
			System.setProperty("portal.started", "1");
		}
		if (!System.getProperties().containsKey("portal.server")) {
			// The running server is kept in the system properties, which outlive any one test, so
			// it is created once per run and again only after stop has removed it.
			System.getProperties().put("portal.server", new PortalServer(DATA, LOG).start(80));
		}
		// Service statics are reset so that no token, location, button width or cookie store
		// carries over from an earlier test.
		BMWService.token = "";
		BMWService.location = null;
		BMWService.buttonWidth = 0;
		BMWService.setCookieStore(new PersistentCookieStore(app()));
	}

	/** Stops the stand-in: the server gives no answer until the next start. */
	public static void stop() {
		((HttpServer) System.getProperties().remove("portal.server")).stop(0);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void restoreData() throws IOException {
		Files.copy(ORIGINAL.toPath(), DATA.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** Changes the stand-in's data, as the portal's users would. */
	public static void changeData(String from, String to) throws IOException {
		String data = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
		assertTrue(data.contains(from));
		Files.write(DATA.toPath(), data.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	public static int mark() throws IOException {
		// mark is the number of lines logged so far, or zero while no log exists yet.
		return LOG.exists() ? Files.readAllLines(LOG.toPath()).size() : 0;
	}

	public static List<String> logSince(int mark) throws IOException {
		List<String> lines = LOG.exists() ? Files.readAllLines(LOG.toPath()) : new ArrayList<String>();
		// Math.min covers a log shorter than mark, which then gives an empty list instead of an
		// exception.
		return lines.subList(Math.min(mark, lines.size()), lines.size());
	}

	/** The first line logged since mark that holds every part, or null. */
	public static String logged(int mark, String... parts) throws IOException {
		for (String line : logSince(mark)) {
			boolean all = true;
			for (String part : parts) {
				// A line matches only when it contains every part; with no parts, the first line
				// since mark is returned.
				all &= line.contains(part);
			}
			if (all) {
				return line;
			}
		}
		return null;
	}

	/** Lets background threads and the main looper run until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is ten seconds, polled every 20 ms; the main looper is idled each round so
		// that posted results can change the condition.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Logs in at the stand-in as LoginView does and stores the login as Home does. */
	public static LoginElement storeLogin(String name, String password) {
		BMWService.setContext(app());
		LoginElement login = new BMWService().getLogin(name, password);
		BMWAccount.setLogin(login);
		BMWAccount.saveLogin(app());
		return login;
	}

	/** Lets the app's background threads (all named "Load") finish and their results reach the screen. */
	public static void settle() throws InterruptedException {
		waitUntil(() -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().equals("Load") && thread.isAlive()) {
					return false;
				}
			}
			return true;
		});
		// One more idle runs whatever the last Load thread posted just before it ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The drawable resource that the view's background was made from. */
	public static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Starts Home as the launcher does, and waits for its reload from the server. */
	public static ActivityController<Home> startHome() throws InterruptedException {
		// setup runs create, start, resume and visible, and window focus is given as well, as in a
		// launcher start.
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup().windowFocusChanged(true);
		settle();
		return home;
	}
}
