/*
 * Runs the splash screen: it shows a saved sponsor image at once, refreshes reference data and the
 * sponsor in UpdateDataTask, and then moves on to the login or connected screen. A Timer paces it.
 * The first RemindTask, after 5 s, either shows the saved sponsor or exits. ImageDownloaded, which
 * runs only once, shows the close button and schedules a second RemindTask that exits 5 s later.
 * The yetPassed flag stops the download and the first timer from both showing the sponsor.
 */
package com.dalbedex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.dalbedex.borne.BorneService;
import com.dalbedex.image.DownloadImageListener;
import com.dalbedex.image.DownloadImageTask;
import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;
import com.dalbedex.service.BikeBrandService;
import com.dalbedex.service.CountryService;
import com.dalbedex.service.routeforlist.AllRouteCountryService;
import com.dalbedex.service.routeformap.ListAllRouteForMapService;
import com.dalbedex.splash.SplahService;
import com.dalbedex.splash.Splash;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends SendDataAbstractActivity implements
		DownloadImageListener {
	UpdateDataTask task;
	Splash splash;
	Splash savedPlash;
	Timer timer;
	/**
	 * Set by the first ImageDownloaded call; any later call returns at once.
	 */
	boolean yetPassed = false;
	DownloadImageTask downloadtask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.activity_splash);

		timer = new Timer();
		// First deadline: if nothing has been shown within 5000 ms, RemindTask decides what
		// happens next.
		timer.schedule(new RemindTask(this, false), 5000);
		
		savedPlash = SplahService.getSavedSplash(getApplicationContext());
		Bitmap savedBitmap = SplahService
				.getSavedSplahImage(getApplicationContext());
		if (savedPlash != null && savedBitmap != null) {
			((ImageView) findViewById(R.id.splash_sponsor))
					.setImageBitmap(savedBitmap);
			
		}
		task = new UpdateDataTask();
		task.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onBackPressed() {

		this.moveTaskToBack(true);
		// After cancelling and finishing, the isFinishing check in exitSplashScreen skips any
		// later navigation driven by the timer.
		task.cancel(true);
		this.finish();

	}

	public void exitSplashScreen() {

		if (isFinishing() == false) {
			try { 
				timer.cancel();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			AnthenticateUser user = AuthenticateService
					.restoreAuthenticateUser(getApplicationContext());
			// With no stored account the user goes to login; otherwise straight to the connected
			// screen.
			if (user == null || user.getAccount() == null)
				startActivity(new Intent(getBaseContext(), LoginActivity.class));
			else
				startActivity(new Intent(getBaseContext(),
						UserConnectedActivity.class));

			finish();
		}
	}

	@Override
	public void ImageDownloaded(Bitmap result) {
		if (yetPassed)
			return;

		yetPassed = true;
		// A null result, as RemindTask passes, leaves the saved image untouched.
		if (result != null) {
			SplahService.SaveSplashImage(getApplicationContext(), result);
		}
		findViewById(R.id.splash_sponsor).setVisibility(View.VISIBLE);
		findViewById(R.id.splash_close).setVisibility(View.VISIBLE);
		// Replaces the first timer, so the screen now exits 5000 ms after the sponsor appears
		// unless close is tapped sooner.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new RemindTask(this, true), 5000);

		findViewById(R.id.splash_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitSplashScreen();

					}
				});

		// The sponsor on screen is the new one after a download, else the saved one.
		final Splash shownSplash = result != null ? splash : savedPlash;
		findViewById(R.id.splash_sponsor).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(shownSplash.getUrl()));
						startActivity(browserIntent);

					}
				});

	}

	public void startImageDownload() {

		if (splash != null) {
			try {
				downloadtask = new DownloadImageTask(this,
						(ImageView) findViewById(R.id.splash_sponsor));
				downloadtask.execute(splash.getImg());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class RemindTask extends TimerTask {

		SplashActivity Activity;
		boolean Exit = false;

		public RemindTask(
				SplashActivity activity,
				boolean exit) {
			this.Activity = activity;
			Exit = exit;
		}

		@Override
		public void run() {

			// Exit is true only for the timer scheduled by ImageDownloaded.
			if (Exit) {
				exitSplashScreen();
			}

			else if (savedPlash != null) {
				// ImageDownloaded changes views, so it is posted to the UI thread rather than run
				// on the timer thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Activity.ImageDownloaded(null);
					}
				});
			} else
				exitSplashScreen();

		}

	}

	class UpdateDataTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {

			// splash must be set before startImageDownload, which does nothing when it is null;
			// the list updates then run in order on this worker thread.
			splash = SplahService.getSplash(getApplicationContext());
			startImageDownload();
			CountryService.updateContryList(getApplicationContext());
			BikeBrandService.updateBikeBrandList(getApplicationContext());
			ListAllRouteForMapService.updateListAllRouteForMap(getApplicationContext());
			AllRouteCountryService.updateAllRouteCountry(getApplicationContext());
			BorneService.updateListBorne(getApplicationContext());
			return true;
		}
	}
}
