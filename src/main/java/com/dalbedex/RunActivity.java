/*
 * Shows the recording screen. onCreate picks one of four panels from stored data: no route list,
 * no signed-in runner, an expired runner, or the recording controls. With the controls, it wires a
 * sliding drawer whose close starts recording and whose open stops it and uploads the points.
 * GPSService is reached through ServiceManager; its MSG_POINT replies drive the signal icon, and
 * the lifecycle callbacks send it MSG_START_GPS and MSG_STOP_GPS. RefreshHandler redraws the
 * elapsed time every second through displayTime, and SendDataTask saves and sends points off the
 * UI thread, reporting through dialogs. The running flag stored in GPSSettings keeps the drawer,
 * the clock and the service stop in onDestroy in agreement.
 */
package com.dalbedex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dalbedex.borne.BorneService;
import com.dalbedex.borne.ListBorne;
import com.dalbedex.gps.GPSService;
import com.dalbedex.gps.GPSSettings;
import com.dalbedex.gps.PointGPSService;
import com.dalbedex.gps.ServiceManager;
import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RunActivity extends SendDataAbstractActivity  {

	/**
	 * Connection to GPSService, created by ListenGPSService and used for every send; it stays null
	 * until that first call.
	 */
	private ServiceManager service;
	/**
	 * Upload started from the drawer; it is non-null while one is running so a second drawer open
	 * does not start another, and onPostExecute or onCancelled clears it.
	 */
	SendDataTask mtask;
    /**
     * Drives the once-a-second redraw of the elapsed time; message code 0 is the only one it uses.
     */
    private RefreshHandler mTimeHandler = new RefreshHandler();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.activity_run);
		// Binds the service before the panels are chosen, so the drawer listeners set up below
		// have a connection to send to.
		ListenGPSService();
		
        AnthenticateUser user = AuthenticateService.restoreAuthenticateUser(getApplicationContext()); 
        ListBorne bornes = BorneService.getListBorne(getApplicationContext());

        // The checks run in order, so an empty route list wins over a missing runner, which wins
        // over an expired tag; each branch makes exactly one of the four panels visible.
        if (bornes == null || bornes.getBornes() == null || bornes.getBornes().size() == 0) {
        	findViewById(R.id.run_no_route_warning).setVisibility(View.VISIBLE);
        	findViewById(R.id.run_disconnect_warning).setVisibility(View.GONE);
        	findViewById(R.id.run_tag_expired).setVisibility(View.GONE);
        	findViewById(R.id.run_connected).setVisibility(View.GONE);
        }
        else if (user == null || user.getAccount() == null || user.getSelectedRunner() == null) {
        	findViewById(R.id.run_no_route_warning).setVisibility(View.GONE);
        	findViewById(R.id.run_disconnect_warning).setVisibility(View.VISIBLE);
        	findViewById(R.id.run_tag_expired).setVisibility(View.GONE);
        	findViewById(R.id.run_connected).setVisibility(View.GONE);
        }
        else {
            Calendar now = Calendar.getInstance(Locale.FRANCE);

            // A null expiration counts as expired; Calendar.after compares instants, so the French
            // locale above does not change the result.
            Calendar expiration = user.getSelectedRunner().getExpirationDate();
            if (expiration == null || now.after(expiration)) {
            	findViewById(R.id.run_no_route_warning).setVisibility(View.GONE);
            	findViewById(R.id.run_disconnect_warning).setVisibility(View.GONE);
            	findViewById(R.id.run_tag_expired).setVisibility(View.VISIBLE);
            	findViewById(R.id.run_connected).setVisibility(View.GONE);
            }
            else {
            	findViewById(R.id.run_no_route_warning).setVisibility(View.GONE);
            	findViewById(R.id.run_disconnect_warning).setVisibility(View.GONE);
            	findViewById(R.id.run_tag_expired).setVisibility(View.GONE);
            	findViewById(R.id.run_connected).setVisibility(View.VISIBLE);

            	// The stored flag, not the drawer position, says whether recording is on; the
            	// drawer is set to match it, with closed meaning recording and open meaning
            	// stopped.
            	boolean isServiceRunning = GPSSettings.getServiceRunning(this);
            	if (isServiceRunning) {
            		findViewById(R.id.false_menu).setVisibility(View.INVISIBLE);
            		findViewById(R.id.run_time).setVisibility(View.VISIBLE);
            		displayTime();

            		View v = findViewById(R.id.on_off_slider);
            		v.setBackgroundResource(R.drawable.toggle_base_r);
            		((SlidingDrawer)v).close();

            		v.invalidate();
            	}
            	else {
            		findViewById(R.id.false_menu).setVisibility(View.VISIBLE);
            		findViewById(R.id.run_time).setVisibility(View.GONE);
            		View v = findViewById(R.id.on_off_slider);
            		((SlidingDrawer)v).open();
            		v.setBackgroundResource(R.drawable.toggle_base);
            		v.invalidate();

            	}
            	
                ((SlidingDrawer) findViewById(R.id.on_off_slider)).setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {    

                    @Override
                    public void onDrawerOpened(){
                        
                        // Drawer opened means stop recording: the flag is cleared and the clock
                        // stopped before the service is told, then the progress view replaces the
                        // slider until SendDataTask finishes.
                        findViewById(R.id.on_off_slider).setBackgroundResource(R.drawable.toggle_base);
                        findViewById(R.id.run_time).setVisibility(View.GONE);
                        mTimeHandler.removeMessages(0);
                    	GPSSettings.setServiceRunning(getApplicationContext(), false);
                        try {
							// A failed send is ignored so the upload below still runs.
							service.send(Message.obtain(null, GPSService.MSG_STOP_RECORDING));
						} catch (Exception e) {
						}
                        showProgress(true);
                		// Skipped while an upload is already in flight, so repeated opens queue
                		// nothing extra.
                		if (mtask == null) {
                			mtask = new SendDataTask();
                			mtask.execute((Void)null);
                		}
                    }
                });
                
                ((SlidingDrawer) findViewById(R.id.on_off_slider)).setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {    

                    @Override
                    public void onDrawerClosed(){
                        
                        // Drawer closed means start recording; the flag is stored before
                        // displayTime, so reopening this screen later restores a closed drawer and
                        // a running clock.
                        findViewById(R.id.on_off_slider).setBackgroundResource(R.drawable.toggle_base_r);
                        findViewById(R.id.false_menu).setVisibility(View.INVISIBLE);
                		findViewById(R.id.run_time).setVisibility(View.VISIBLE);
                        
                    	GPSSettings.setServiceRunning(getApplicationContext(), true);
                		displayTime();
                        
                        try {
							// Send failures are swallowed.
							service.send(Message.obtain(null, GPSService.MSG_START_RECORDING));
						} catch (Exception e) {
						}
                        
                    }
                });
            }
        }

        // Opens whichever user screen Session last recorded; button_parcours below does the same
        // for the route screens.
        findViewById(R.id.button_profil).setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), com.dalbedex.Session.getUserActivityClass()));
            }            
        });
        
        findViewById(R.id.button_course).setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            }            
        });
        
        findViewById(R.id.button_parcours).setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), com.dalbedex.Session.getRouteActiviyClass()));
            }            
        });
        
       
        // The font is loaded from assets on every onCreate and applied to five labels.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-CondBold.ttf");
        ((TextView)findViewById(R.id.run_title)).setTypeface(font);
        ((TextView)findViewById(R.id.run_disconnect_warning_message)).setTypeface(font);
        ((TextView)findViewById(R.id.run_gps_signal)).setTypeface(font);
        ((TextView)findViewById(R.id.run_time_value)).setTypeface(font);
        ((TextView)findViewById(R.id.run_timewarning)).setTypeface(font);
	}
	
	private void ListenGPSService() {
		// The guard lets repeated onResume calls reuse the one connection instead of binding
		// again.
		if (service == null) {
			// This Handler is created on the UI thread during onCreate or onResume, so
			// handleMessage can change views directly.
			service = new ServiceManager(this, GPSService.class, new Handler() {

				@Override
				public void handleMessage(Message msg) {

					switch(msg.what){
					// MSG_POINT carries a Location; the accuracy thresholds in metres pick a
					// signal icon, e.g. 25 m gives gps_3 and 100 m or more gives gps_0.
					case GPSService.MSG_POINT: 
						// new location: show signal quality from its accuracy
						Location location = (Location)msg.obj;
						ImageView mGPSQuality = (ImageView) findViewById(R.id.gps_quality);
						// The comparisons are strict: an accuracy of exactly 20 m falls through to
						// gps_3.
						if (location.getAccuracy() < 20)
							mGPSQuality.setImageResource(R.drawable.gps_4);
						else if (location.getAccuracy() < 30)
							mGPSQuality.setImageResource(R.drawable.gps_3);
						else if (location.getAccuracy() < 65)
							mGPSQuality.setImageResource(R.drawable.gps_2);
						else if (location.getAccuracy() < 100)
							mGPSQuality.setImageResource(R.drawable.gps_1);
						else 
							mGPSQuality.setImageResource(R.drawable.gps_0);

						break;
					default:
						// Other message codes get the default Handler behaviour.
						super.handleMessage(msg);
						break;
					}

				}

			});
			service.start();


		}
    } 
	
	@Override
	public void onBackPressed()  
	{  
		// Back sends the task to the background instead of finishing, so the activity and any
		// recording keep running.
		moveTaskToBack(true);  
	} 

    /**
     * Schedules itself again one second later through RefreshHandler, so once started the clock
     * keeps ticking until the drawer opens or the screen is destroyed.
     */
    public void displayTime() {
    	// The next tick is queued before the computation, so an exception inside the try still
    	// leaves the clock scheduled.
    	mTimeHandler.sleep(1000);
    	
    	try {
    	// The start time stored by GPSSettings is subtracted from now, and the difference is split
    	// into whole hours, minutes and seconds.
    	Long start=GPSSettings.getServiceTime(getApplicationContext());
    	Long now=Calendar.getInstance().getTimeInMillis();
    	
    	Long difference=now-start;
    	Long heureEnMS = new Long(60*60*1000);
    	Long minuteEnMS = new Long(60*1000);
    	
    	
    	// Example: 3,725,000 ms gives 1 h, leaving 125,000 ms; that gives 2 min, leaving 5,000 ms,
    	// which is 5 s.
    	Long nbHeure = difference/heureEnMS;
    	Long resteApresHeure = difference - (nbHeure * heureEnMS);
    	Long nbMinute = resteApresHeure / minuteEnMS;
    	Long resteApresMinute = resteApresHeure - (nbMinute * minuteEnMS);
    	Long nbSeconde = resteApresMinute / 1000;
    	
    	
    	// "%2s" left-pads to two characters with spaces, which then become zeros, so 1 shows as
    	// "01" and the example reads 01h 02' 05"; 100 hours or more keep all their digits.
    	String heure = String.format("%2s", nbHeure+"").replace(' ', '0');
    	String minute = String.format("%2s", nbMinute+"").replace(' ', '0');
    	String second = String.format("%2s", nbSeconde+"").replace(' ', '0');
       
    	
		String time = heure + "h " + minute + "' " + second
				+ "\"";

		((TextView)findViewById(R.id.run_time_value)).setText(time);
    	}
    	catch (Exception e){
    		e.printStackTrace();
    	}
    	
    	
	}
	

	@Override
	protected void onPause() {

		try { 
			// MSG_STOP_GPS is sent on pause and again on destroy; MSG_START_GPS on resume.
			service.send(Message.obtain(null, GPSService.MSG_STOP_GPS));

		} catch (Exception e) {
		}

		super.onPause();

	}

	@Override
	protected void onResume() {

		// Rebinds if needed before asking for GPS fixes again; the superclass onResume that
		// follows may start a resend of stored points.
		ListenGPSService();
		try { 
			service.send(Message.obtain(null, GPSService.MSG_START_GPS));

		} catch (Exception e) {
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Stops the clock first so no tick runs against a destroyed screen.
		mTimeHandler.removeMessages(0);
		try {
			try { 
				service.send(Message.obtain(null, GPSService.MSG_STOP_GPS));
			} catch (Exception e) {
			}
			// After unbinding, the service is stopped only when recording is off, so a recording
			// in progress outlives the activity.
			service.unbind();
			if (GPSSettings.getServiceRunning(this) == false)
				if (service.isRunning())
					service.stop();
		}
		catch (Throwable t) {
		}
		super.onDestroy();
		 
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 // Returns true without adding any items.
		 return true;
	}

	 private void changeLoggingIntercal() {
	  }

	  private void setLoggingInterval(int intervalChoice) {
	    	 // Choice 0 and any unknown choice map to 5; choices 1, 2 and 3 map to 15, 30 and 60.
	    	 int interval = 5;
		    switch (intervalChoice) {
		    case 0:
		    default:
		    	interval = 5;
		    	break;
		    case 1:
		    	interval = 15;
		    	break;
		    case 2:
		    	interval = 30;
		    	break;
		    case 3:
		    	interval = 60;
	    	  	break;
		    }
		   GPSSettings.setLoggingInterval(this, interval);		
	  }
		
	  
	  public void setLogFileName() {
		
		// The name is "GPSLog." plus the current local time as yyyy-MM-dd HH:mm:ss plus ".kml",
		// stored through GPSSettings.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdf.format(new Date());
		String filename = "GPSLog." + dateString + ".kml";
		GPSSettings.setLogFileName(this, filename);
	}

	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			displayTime();
		}

		public void sleep(long delayMillis) {
			// Dropping the pending tick first keeps at most one queued, so calling displayTime
			// from both onCreate and the drawer does not double the rate.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	  
	 
	  public class SendDataTask extends AsyncTask<Void, Void, Boolean> {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				
				Boolean result = null;
				   // Runs on a worker thread, so each dialog below is posted back with
				   // runOnUiThread; onPostExecute ignores the returned Boolean and only resets
				   // state.
				   PointGPSService.savePointGPS(getApplicationContext());
	
					// Three outcomes: nothing left to send, a send returning 0, which is shown as
					// a failure, or any other value, which is shown as a success.
					if (!PointGPSService.isDataToSend(getApplicationContext())) {
						RunActivity.this.runOnUiThread(new Runnable(){
		 		 			
	     		 			@Override
	     		  			public void run() {
	     		 				showAlertNoDataToSend();
	     		  			}
	     		 		});
						result = false;
					} else {
						
					   int resultSend = PointGPSService.SendPointGPS(getApplicationContext());
											   
					   if (resultSend == 0) {
						   
                            RunActivity.this.runOnUiThread(new Runnable(){
			 		 			
	    			 			@Override
	    			  			public void run() {
	    			 				showAlertDataNotSended();
	    			  			}
	    			 		});
	    			 		result = false;
					   }
					   else {
						   
                            RunActivity.this.runOnUiThread(new Runnable(){
			 		 			
	    			 			@Override
	    			  			public void run() {
	    			 				showAlertDataSended();
	    			  			}
	    			 		});
	    			 		result = true;
					   }
					}
					

				return result;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				// Clearing mtask lets the next drawer open start a new upload; showProgress(false)
				// brings the slider back with false_menu visible.
				mtask = null;
				showProgress(false);
			}

			@Override
			protected void onCancelled() {
				mtask = null;
				showProgress(false);
			}
	  }
	  
	 
	/**
	 * Swaps the status view and the slider; while an upload runs the slider is gone, so the drawer
	 * cannot be toggled meanwhile.
	 */
	private void showProgress(final boolean show) {
		
			View mStatusView = findViewById(R.id.status);
			View mView = findViewById(R.id.on_off_slider );
			
			
			if (show) {
				mStatusView.setVisibility(View.VISIBLE);
				mView.setVisibility(View.GONE);
				
			} else {
				mStatusView.setVisibility(View.GONE);
				mView.setVisibility(View.VISIBLE);
				findViewById(R.id.false_menu).setVisibility(View.VISIBLE);
			}
		}
	  
	 private void showAlertDataNotSended() {
		 // The three alert methods differ only in their message; each dialog cannot be cancelled,
		 // and its OK button only closes it.
		 AlertDialog alt_bld=new AlertDialog.Builder(this).create();
		 alt_bld.setMessage( getString(R.string.run_send_not_possible));
		 alt_bld.setCancelable(false);
		 alt_bld.setButton(getString(R.string.run_ok) ,new DialogInterface.OnClickListener() {
		 	@Override
		  	public void onClick(DialogInterface dialog, int which) {
		 		
		  }
		 });
		 alt_bld.show();
	}
	 
 	 private void showAlertDataSended() {
 		 AlertDialog alt_bld=new AlertDialog.Builder(this).create();
		 alt_bld.setMessage( getString(R.string.run_send_data_sended));
		 alt_bld.setCancelable(false);
		 alt_bld.setButton(getString(R.string.run_ok) ,new DialogInterface.OnClickListener() {
		 	@Override
		  	public void onClick(DialogInterface dialog, int which) {
		 		
		  }
		 });
		 alt_bld.show();
	  }
 
 	 private void showAlertNoDataToSend() {
  		 AlertDialog alt_bld=new AlertDialog.Builder(this).create();
		 alt_bld.setMessage( getString(R.string.run_send_no_data_to_send));
		 alt_bld.setCancelable(false);
		 alt_bld.setButton(getString(R.string.run_ok) ,new DialogInterface.OnClickListener() {
		 	@Override
		  	public void onClick(DialogInterface dialog, int which) {
		 		
		  }
		 });
		 alt_bld.show();
 	  }

}
