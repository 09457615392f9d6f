/*
 * start prepares the device side and then chains the screens: runSplash waits for the splash's
 * sponsor or its end, and next waits for the screen that was asked for. open builds that screen,
 * lets it settle and shows it. idle is the single way time moves: it drains the main looper and
 * sleeps, so background work can finish. show numbers each screen, prints its visible view tree
 * and writes a PNG of it.
 */
package com.dalbedex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbedex.gps.GPSService;
import com.dalbedex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host here, Robolectric (mvn -q test -Dtest=StartApp): starts the web
 * service stand-in, does what the device would (Google Maps installed, permissions granted, the
 * GPS service bound), launches the MAIN/LAUNCHER activity, opens each screen that it opens, and
 * prints what each shows with a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Set at the start of start and used by next to read the activities the app has started.
	 */
	private Application app;
	/**
	 * Incremented before use, so screenshots are named "01-…", "02-…" in the order the screens
	 * were shown.
	 */
	private int screen = 0;

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		// The stub server's URL goes into the dalbedex.server property before any screen is built.
		System.setProperty("dalbedex.server", server.url());
		app = RuntimeEnvironment.getApplication();
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		// A PackageInfo with just the package name is enough for the package manager to report
		// Maps as installed.
		shadowOf(app.getPackageManager()).installPackage(maps);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// bindService on GPSService then delivers the binder of a service that was really created,
		// instead of binding to nothing.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class),
				Robolectric.buildService(GPSService.class).create().get().onBind(null));
		// This launcher intent is used for both starts, so each one goes through the splash.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		System.out.println("== First start: no saved user");
		// With no saved user the splash leads to login, and open returns that activity so its
		// fields can be filled.
		Activity login = open(runSplash(launch));

		System.out.println("== Signing in a seeded user on " + login.getClass().getSimpleName());
		((EditText) login.findViewById(R.id.email)).setText("marie.dupont@example.org");
		((EditText) login.findViewById(R.id.password)).setText("velo2024");
		login.findViewById(R.id.sign_in_button).performClick();
		// After sign-in the user is saved, which is why the second start takes a different path.
		open(next());

		System.out.println("== Second start: with the saved user");
		open(runSplash(launch));
		// The server is stopped only after the last screen is shown.
		server.stop();
	}

	/** Runs the splash until it opens the next screen, showing it once its sponsor image is up. */
	private Intent runSplash(Intent launch) throws Exception {
		Activity splash = launch(launch);
		View sponsor = splash.findViewById(R.id.splash_sponsor);
		// The wait stops at the first of three events: the sponsor shows, the splash finishes or
		// 15 s pass. The splash is shown even if the time runs out.
		long end = System.currentTimeMillis() + 15000;
		while (sponsor.getVisibility() != View.VISIBLE && !splash.isFinishing()
				&& System.currentTimeMillis() < end) {
			idle();
		}
		show(splash);
		// Screens started while waiting stay queued, so next picks up the one the splash opened.
		return next();
	}

	private Intent next() throws Exception {
		Intent intent;
		long end = System.currentTimeMillis() + 20000;
		// Polls the started-activity queue and idles between tries. After 20 s without a screen it
		// throws IllegalStateException.
		while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("no screen opened");
			}
			idle();
		}
		return intent;
	}

	private Activity open(Intent intent) throws Exception {
		Activity activity = launch(intent);
		// Ten idle rounds give the screen at least 0.5 s plus the queued main-thread work to fill
		// itself before the capture.
		for (int i = 0; i < 10; i++) {
			idle();
		}
		show(activity);
		return activity;
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent) throws Exception {
		// The intent must name a component; an implicit intent makes getComponent null here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void idle() throws InterruptedException {
		// Runs what is queued on the main thread, then sleeps 50 ms so that work on other threads
		// can post its results.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	private void show(Activity activity) throws Exception {
		// For example, the third screen, UserConnectedActivity, becomes
		// "03-UserConnectedActivity".
		String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
		System.out.println("-- " + name);
		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view must already be laid out: a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens, relative to the working directory, on first use.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot " + file);
	}

	private void print(View view) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button are both TextViews, so they are tested first, and they print even
		// when empty. A plain TextView prints only if it has text.
		if (view instanceof EditText) {
			System.out.println("   [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		} else if (view instanceof Button) {
			System.out.println("   (" + ((Button) view).getText() + ")");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			ImageView image = (ImageView) view;
			System.out.println("   <image " + image.getDrawable().getIntrinsicWidth() + "x"
					+ image.getDrawable().getIntrinsicHeight() + ">");
		}
		// The tree is visited depth first, so lines come out in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
