package com.dalbedex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.service.routeforlist.AllRouteCountryService;
import com.dalbedex.service.routeforlist.RouteForList;
import com.dalbedex.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh web service stand-in, with the app's static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer server;
	private HttpServer emptyServer;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// The app reads its web service address from this property, so each test points it at the
		// port this server got.
		System.setProperty("dalbedex.server", server.url());
		app = RuntimeEnvironment.getApplication();
		// Session state is static and outlives a test. Each test starts on the map screen with no
		// user screen, no back page and no update flag.
		Session.setRouteScreen(Session.RouteScreenState.Map);
		Session.setUserScreen(null);
		Session.RouteDetailActivityBackPage = null;
		UpdateInfoSingleton.setUpdateInfo(false);
	}

	@After
	public void stopServer() {
		server.stop();
		// Only tests that called serveEmptyReplies have this second server.
		if (emptyServer != null) {
			emptyServer.stop(0);
		}
	}

	/** Points the app at a web service that answers every call with an empty body. */
	protected void serveEmptyReplies() throws IOException {
		// Port 0 lets the system pick a free port. The port it gave is read back below.
		emptyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		emptyServer.createContext("/", exchange -> {
			// A length of -1 sends the 200 with no body at all.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		emptyServer.start();
		System.setProperty("dalbedex.server", "http://127.0.0.1:" + emptyServer.getAddress().getPort() + "/");
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Background tasks run on real threads, so the wait runs on the wall clock: 20 s, polled
		// every 20 ms. Each poll idles the main looper so that posted results get handled.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	/** Waits for the next activity started, and returns its intent. */
	protected Intent nextStartedActivity() {
		final Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it took. getNextStartedActivity removes the
		// intent from the queue, so a second call returns the next one.
		waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The class of the next activity started. */
	protected Class<?> opened() {
		return shadowOf(nextStartedActivity()).getIntentClass();
	}

	/** What each row of the list shows in its view textId (none without an adapter). */
	protected static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<>();
		// Each row gets a fresh view, since no view is passed in for reuse.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	/** Installs the Google Maps app that DalbeDexMapActivity asks for, as a device would have it. */
	protected void installGoogleMaps() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(app.getPackageManager()).installPackage(maps);
	}

	/** The route of that id as the route lists hold it, after loading them as the app does. */
	protected RouteForList route(long id) {
		// Loads the lists first so getAllRouteCountry has them to give. get() throws if no route
		// has that id.
		AllRouteCountryService.updateAllRouteCountry(app);
		return AllRouteCountryService.getAllRouteCountry(app).getCountries().stream().flatMap(c -> c.getSports().stream())
				.flatMap(s -> s.getRoutes().stream()).filter(r -> r.getId() == id).findFirst().get();
	}
}
