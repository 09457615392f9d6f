/*
 * Drives the run screen and its GPS service. A recording starts when the slider closes and stops
 * when it opens, and GPS fixes are fed through the shadow location manager. The tests then check
 * the upload dialog, the stored points and the chronos the stub serves. runScreen builds a
 * GPSService, hands its binder to any bind request for that class and then builds the screen.
 * connectedRunScreen first loads the bornes and saves a user whose tag expires one year after
 * today. Points, bornes and the service-running flag are app state that the screens and the
 * service share, so each test sets them itself.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dalbedex.borne.BorneService;
import com.dalbedex.chrono.Chrono;
import com.dalbedex.chrono.ChronoService;
import com.dalbedex.gps.AlarmReceiver;
import com.dalbedex.gps.GPSService;
import com.dalbedex.gps.GPSSettings;
import com.dalbedex.gps.PointGPSService;
import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;

public class RunTest extends AppTestCase {

	/** 10 June 2024 at 10:00, local time: the run's start passage. */
	private static final long START = new Calendar.Builder().setDate(2024, Calendar.JUNE, 10).setTimeOfDay(10, 0, 0).build().getTimeInMillis();

	/**
	 * The service the run screen is bound to. Tests can call onLocationChanged on it directly,
	 * without going through the location manager.
	 */
	private GPSService gps;
	/**
	 * Kept so that a test can drive the screen's lifecycle through to destroy.
	 */
	private ActivityController<RunActivity> runController;

	@Test
	public void runRecordsThenSendsItsPassages() throws Exception {
		RunActivity run = connectedRunScreen();
		assertEquals(View.VISIBLE, run.findViewById(R.id.run_connected).getVisibility());

		// Closing the drawer starts recording: the running flag is set and the clock appears at
		// zero.
		slider(run).close();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GPSSettings.getServiceRunning(app));
		assertEquals(View.VISIBLE, run.findViewById(R.id.run_time).getVisibility());
		TextView clock = run.findViewById(R.id.run_time_value);
		assertEquals("00h 00' 00\"", clock.getText().toString());
		waitUntil(() -> {
			// Each round moves the looper clock 200 ms so the clock can tick. The wait ends once
			// it shows 1 to 9 seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return clock.getText().toString().matches("00h 00' 0[1-9]\"");
		});

		// LucP passes borne 1, the start of route 12, then borne 2, its end, 30 minutes later
		simulateLocation(45.0556, 6.0302, 10, START);
		simulateLocation(45.0920, 6.0700, 10, START + 30 * 60000);

		// Opening the drawer stops recording and sends the points, which the dialog confirms.
		slider(run).open();
		waitForDialog(run, R.string.run_send_data_sended);
		assertFalse(GPSSettings.getServiceRunning(app));
		assertEquals(View.GONE, run.findViewById(R.id.run_time).getVisibility());
		assertClockStopped(run);
		assertFalse(PointGPSService.isDataToSend(app));
		// The stub knows runner 301 and route 12. The new chrono ranks first and is highlighted as
		// the signed-in runner's own.
		Chrono best = ChronoService.updateChronos(app, 301L, 12L).getChronos().get(0);
		assertEquals("LucP", best.getName());
		assertEquals("00h 30' 00\"", best.getChrono());
		assertTrue(best.isHighlighted());
	}

	@Test
	public void panelFollowsBornesUserAndTag() {
		saveUserWithValidTag();
		// A user with no bornes loaded gets the no-route warning.
		assertEquals(View.VISIBLE, runScreen().findViewById(R.id.run_no_route_warning).getVisibility());

		BorneService.updateListBorne(app);
		// With bornes loaded but no user, the disconnect warning shows instead.
		AuthenticateService.cleanAuthenticateUser(app);
		RunActivity run = runScreen();
		assertEquals(View.VISIBLE, run.findViewById(R.id.run_disconnect_warning).getVisibility());
		assertEquals(View.GONE, run.findViewById(R.id.run_no_route_warning).getVisibility());

		// This account's tag is expired in the stub data, so the panel hides the connected view.
		AuthenticateService.SaveAuthenticateUser(app, AuthenticateService.authenticate("luc.peeters@example.org", "redoute"));
		run = runScreen();
		assertEquals(View.VISIBLE, run.findViewById(R.id.run_tag_expired).getVisibility());
		assertEquals(View.GONE, run.findViewById(R.id.run_connected).getVisibility());
	}

	@Test
	public void stoppingWithNothingNearABorneOrNoServerSaysSo() {
		RunActivity run = connectedRunScreen();

		slider(run).close();
		// A fix away from every borne leaves nothing to send, so the dialog says so.
		simulateLocation(45.3, 6.5, 10, START);
		slider(run).open();
		waitForDialog(run, R.string.run_send_no_data_to_send);

		slider(run).close();
		simulateLocation(45.0556, 6.0302, 10, START + 60000);
		// A fix at a borne with the stub stopped makes the upload fail, and the points stay
		// stored.
		server.stop();
		slider(run).open();
		waitForDialog(run, R.string.run_send_not_possible);
		// kept for a later try
		assertTrue(PointGPSService.isDataToSend(app));
	}

	@Test
	public void drawerRestoredClosedWhileRecording() throws Exception {
		// Setting the flag before opening makes the screen come up as if recording: drawer closed
		// and clock showing.
		GPSSettings.setServiceRunning(app, true);
		RunActivity run = connectedRunScreen();
		assertFalse(slider(run).isOpened());
		assertEquals(View.VISIBLE, run.findViewById(R.id.run_time).getVisibility());
		assertTrue(((TextView) run.findViewById(R.id.run_time_value)).getText().toString().startsWith("00h 00' 0"));
		// Destroying the screen must stop its clock updates.
		runController.pause().stop().destroy();
		assertClockStopped(run);
	}

	@Test
	public void gpsServiceRelaysEachLocationToTheRunScreen() {
		RunActivity run = connectedRunScreen();
		ImageView quality = run.findViewById(R.id.gps_quality);

		// The quality icon follows the accuracy in metres: 10 gives gps_4, 25 gives gps_3 and 150
		// gives gps_0.
		simulateLocation(45.3, 6.5, 10, START);
		assertEquals(R.drawable.gps_4, shadowOf(quality.getDrawable()).getCreatedFromResId());
		simulateLocation(45.3, 6.5, 25, START + 60000);
		assertEquals(R.drawable.gps_3, shadowOf(quality.getDrawable()).getCreatedFromResId());
		simulateLocation(45.3, 6.5, 150, START + 120000);
		assertEquals(R.drawable.gps_0, shadowOf(quality.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recordedPointsAreSavedEveryHundred() {
		PointGPSService.alternate(); // no point left over by an earlier test
		RunActivity run = connectedRunScreen();
		gps.onLocationChanged(location(45.0556, 6.0302, 10, START)); // not recording yet

		slider(run).close();
		shadowOf(Looper.getMainLooper()).idle();
		// Fixes 1 to 99 after recording starts stay in memory, and the hundredth fix triggers a
		// save that leaves data to send.
		for (int i = 1; i < 100; i++) {
			gps.onLocationChanged(location(45.0556, 6.0302, 10, START + i * 1000));
		}
		assertFalse(PointGPSService.isDataToSend(app));
		gps.onLocationChanged(location(45.0556, 6.0302, 10, START + 100000));
		assertTrue(PointGPSService.isDataToSend(app));
	}

	@Test
	public void alarmStartsTheGpsService() {
		// A broadcast to the alarm receiver must start GPSService; getNextStartedService shows
		// that start request.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GPSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void screensResendStoredPointsOnResumeOnlyWhileNotRecording() {
		saveUserWithValidTag();
		BorneService.updateListBorne(app);
		// Two passages 20 minutes apart are stored as unsent points.
		PointGPSService.addPointGPS(location(45.0556, 6.0302, 10, START));
		PointGPSService.addPointGPS(location(45.0920, 6.0700, 10, START + 20 * 60000));
		PointGPSService.savePointGPS(app);

		// While the service is flagged as recording, resuming the connected screen must not
		// resend.
		GPSSettings.setServiceRunning(app, true);
		Robolectric.buildActivity(UserConnectedActivity.class).setup();
		// AsyncTask.execute runs tasks one after another: a resend started on resume would end first
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		// Waiting on a task that surely finishes keeps the following negative check from passing
		// too early.
		waitUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(PointGPSService.isDataToSend(app));

		// With recording off, the resume resends the points, the store is emptied and the stub
		// reports a 20-minute chrono.
		GPSSettings.setServiceRunning(app, false);
		Robolectric.buildActivity(UserConnectedActivity.class).setup();
		waitUntil(() -> !PointGPSService.isDataToSend(app));
		assertEquals("00h 20' 00\"", ChronoService.updateChronos(app, 301L, 12L).getChronos().get(0).getChrono());
	}

	private void saveUserWithValidTag() {
		// JSON for a user with runner 301 and one tag expiring a year after today, so the tag is
		// valid whenever the test runs.
		String json = "{\"account\":{\"id\":3,\"lastname\":\"Peeters\",\"firstname\":\"Luc\"},\"runners\":{\"301\":{\"id\":301,"
				+ "\"nickname\":\"LucP\",\"tags\":{\"3001\":{\"dalbedex_id\":\"3001\",\"expiration_date\":\""
				+ LocalDate.now().plusYears(1) + "\"}}}},\"selectedRunnerPseudo\":\"LucP\"}";
		AuthenticateService.SaveAuthenticateUser(app, new Gson().fromJson(json, AnthenticateUser.class));
	}

	/** The run screen bound to a GPS service, as the device would hand it over. */
	private RunActivity runScreen() {
		gps = Robolectric.buildService(GPSService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), gps.onBind(null));
		runController = Robolectric.buildActivity(RunActivity.class).setup();
		// Idling delivers the service connection to the screen before the test uses it.
		shadowOf(Looper.getMainLooper()).idle();
		return runController.get();
	}

	private RunActivity connectedRunScreen() {
		BorneService.updateListBorne(app);
		saveUserWithValidTag();
		return runScreen();
	}

	private static SlidingDrawer slider(RunActivity run) {
		return run.findViewById(R.id.on_off_slider);
	}

	private void simulateLocation(double latitude, double longitude, float accuracy, long time) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(latitude, longitude, accuracy, time));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Location location(double latitude, double longitude, float accuracy, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(time);
		// Elapsed nanos are derived from the wall time, so fixes keep the same spacing on both
		// clocks.
		location.setElapsedRealtimeNanos(time * 1000000);
		return location;
	}

	/** The clock shows the same time once more than a second has passed. */
	private static void assertClockStopped(RunActivity run) throws InterruptedException {
		TextView clock = run.findViewById(R.id.run_time_value);
		String shown = clock.getText().toString();
		// A real sleep past one second, then the looper clock advanced by 2 s, so any pending
		// clock tick would have changed the text.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(shown, clock.getText().toString());
	}

	/** Waits for the upload to end with the dialog saying message. */
	private void waitForDialog(RunActivity run, int message) {
		// The drawer turns visible again once the upload ends. isShowing skips a dialog that an
		// earlier wait already closed.
		waitUntil(() -> slider(run).getVisibility() == View.VISIBLE && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
		// The dialog is closed so that the next wait sees only a new one.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
