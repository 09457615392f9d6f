/*
 * Form for adding a runner to the logged-in account. It follows the same flow as account creation:
 * spinners are filled from the country and brand lists, and submit runs a CreateRunnerTask guarded
 * by mAuthTask. The task loads the saved user, sends its account with the form values to
 * AuthenticateService.createRunner, and stores the returned runner in the user's runners under its
 * id. The updated user is then saved. Business error codes become dialogs on the UI thread, and a
 * success returns to UserConnectedActivity.
 */
package com.dalbedex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;
import com.dalbedex.service.BikeBrand;
import com.dalbedex.service.BikeBrandService;
import com.dalbedex.service.Country;
import com.dalbedex.service.CountryService;
import com.dalbedex.service.NetworkService;
import com.dalbedex.service.Runner;
import com.dalbedex.webservice.BusinessException;
import com.dalbedex.webservice.WebServiceException;

import java.util.List;

public class CreateRunnerActivity extends Activity 
{
	// UI references.
	private EditText mEmailView;
	private EditText mNickNameView;
	private EditText mBirdayView;
	private RadioButton mManView;
	private RadioButton mWomanView;
	private Spinner mContryView;
	private EditText mClubView;
	private CheckBox mNewsLettersView;
	private Spinner mBrandsView;
	private EditText mBikeModelView;
	private View mProgressView;
	private View mFormView;
	private Button mSubmitView;

	/**
	 * Non-null only while a runner request is running. It is cleared in onPostExecute and
	 * onCancelled.
	 */
	private CreateRunnerTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Records this screen in Session before the activity itself is created.
		Session.setUserScreen(Session.UserScreenState.CreateRunner);
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.activity_create_runner);

		mProgressView = findViewById(R.id.progress_status);
		mFormView = findViewById(R.id.create_runner_form);
		mEmailView = (EditText) findViewById(R.id.email);
		mNickNameView = (EditText) findViewById(R.id.nickname);
		mBirdayView = (EditText) findViewById(R.id.bithday);
		mManView = (RadioButton) findViewById(R.id.radio_man);
		mWomanView = (RadioButton) findViewById(R.id.radio_woman); 
		mContryView = (Spinner) findViewById(R.id.country);
		mClubView = (EditText) findViewById(R.id.club);
		mNewsLettersView = (CheckBox) findViewById(R.id.newsletters);
		mBrandsView = (Spinner) findViewById(R.id.brands);
		mBikeModelView = (EditText) findViewById(R.id.bikemodel);
		mSubmitView = (Button)findViewById(R.id.create_runner);
		
		// The spinners are filled in list order. The task later indexes freshly fetched lists by
		// spinner position, so the two must match element for element.
		List<Country> contrys = CountryService.getContryList(getApplicationContext());
		List<BikeBrand> bikeBrands = BikeBrandService.getBikeBrandList(getApplicationContext());
				
		//Set Contry List
		if (contrys != null && contrys.size() > 0)
		{
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
			for (Country contry : contrys) 
			{
				adapter.add(contry.getLabel());
			}
			mContryView.setAdapter(adapter);
		}
				
		//Set Bike Brand List
		if (bikeBrands != null && bikeBrands.size() > 0)
		{
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
			for (BikeBrand bikebrand : bikeBrands) 
			{
				adapter.add(bikebrand.getLabel());
			}
			mBrandsView.setAdapter(adapter);
		}
				
		//Set default checked radio button
		mManView.setChecked(true);
				
		// A tap on submit goes through attemptCreateRunner, which applies the in-flight guard and
		// the offline check.
		mSubmitView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				attemptCreateRunner();
			}
		});
		
		// Font path
		String fontPath = Constant.customFont;
		
		// Loading Font Face
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		
		// view
		TextView createRunnerTitle = (TextView)findViewById(R.id.create_runner_title);
		// Applying font
		createRunnerTitle.setTypeface(tf);
		
		// view
		Button submitBtn = (Button)findViewById(R.id.create_runner);
		// Applying font
		submitBtn.setTypeface(tf);
		
		// view
		TextView mandatoryField = (TextView)findViewById(R.id.create_runner_mandatory_field);
		// Applying font
		mandatoryField.setTypeface(tf);
		
		// view
		TextView optionnalField = (TextView)findViewById(R.id.create_runner_optionnal_field);
		// Applying font
		optionnalField.setTypeface(tf);
		
		
		// The form is hidden and the warning shown when offline or when either list is null or
		// empty. In that case the spinners would have no adapter.
		if (NetworkService.isOffline(this)
			|| contrys == null || bikeBrands == null
			|| contrys.size() == 0 || bikeBrands.size() == 0)
		{

			findViewById(R.id.create_runner_warning_message).setVisibility(View.VISIBLE);
			findViewById(R.id.create_runner_form_content).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Back always starts UserConnectedActivity through a new intent.
		startActivity(new Intent(getBaseContext(), UserConnectedActivity.class));
	}
	
	/**
	 * Attempts to create a runner
	 */
	private void attemptCreateRunner() 
	{
		// A second tap while a request is running does nothing.
		if (mAuthTask != null)
		{
			return;
		}
		
		// Connectivity is checked again at submit time. When offline, no task starts and the
		// warning replaces the form.
		if (NetworkService.isOffline(this))
		{
			findViewById(R.id.create_runner_warning_message).setVisibility(View.VISIBLE);
			findViewById(R.id.create_runner_form_content).setVisibility(View.GONE);
		}
		else
		{
			// Show a progress spinner, and kick off a background task to
			// create the runner.
			showProgress(true);
			// A new task is created on each attempt, because an AsyncTask instance can be executed
			// only once.
			mAuthTask = new CreateRunnerTask();
			mAuthTask.execute((Void) null);
		}
		 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning true lets the menu be shown. No items are added to it here.
		return true;
	}

	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.radio_man:
	            break;
	        case R.id.radio_woman:
	            break;
	    }
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) 
	{
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			// Both fades use the platform's short animation duration.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// The view is made visible before fading, and the end listener sets its final
			// visibility. The form below fades the opposite way.
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new AnimatorListenerAdapter() 
					{
				@Override
				public void onAnimationEnd(Animator animation) {
					mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});

			mFormView.setVisibility(View.VISIBLE);
			mFormView.animate().setDuration(shortAnimTime).alpha(
					show ? 0 : 1).setListener(new AnimatorListenerAdapter() 
					{
				@Override
				public void onAnimationEnd(Animator animation) {
					mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		} 
		else 
		{
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	
	//Alert Dialog messages
	private void showAlertNickNameOrEmailExists()
	{
		// Unlike the account screen, code "0" here shows the nickname-exists message. Each dialog
		// can be closed only with its OK button.
		AlertDialog alt_bld = new AlertDialog.Builder(CreateRunnerActivity.this).create();
		alt_bld.setMessage(getString(R.string.create_runner_error_nickname_exists));
		alt_bld.setCancelable(false);
		alt_bld.setButton(getString(R.string.run_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{}
		});
		alt_bld.show();
	}
				
	private void showAlertFillAllMandatoryFields()
	{
		AlertDialog alt_bld = new AlertDialog.Builder(CreateRunnerActivity.this).create();
		alt_bld.setMessage(getString(R.string.create_runner_error_fill_mandatory));
		alt_bld.setCancelable(false);
		alt_bld.setButton(getString(R.string.run_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{}
		});
		alt_bld.show();
	}
				
	private void showAlertCheckAdditionalsFields()
	{
		AlertDialog alt_bld = new AlertDialog.Builder(CreateRunnerActivity.this).create();
		alt_bld.setMessage(getString(R.string.create_runner_error_wrong_optionnal));
		alt_bld.setCancelable(false);
		alt_bld.setButton(getString(R.string.run_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{}
		});
		alt_bld.show();
	}
	
	private void showAlertWebServiceError()
	{
		AlertDialog alt_bld = new AlertDialog.Builder(CreateRunnerActivity.this).create();
		alt_bld.setMessage(getString(R.string.web_service_error_occurs));
		alt_bld.setCancelable(false);
		alt_bld.setButton(getString(R.string.run_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{}
		});
		alt_bld.show();
	}

	/**
	 * Asynchronous task that creates a runner for the connected account
	 * and stores the updated user.
	 */
	public class CreateRunnerTask extends AsyncTask<Void, Void, Boolean> 
	{

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// Restores the saved user. Its account is needed for the request, and its runners
			// receive the result.
			AnthenticateUser auser = AuthenticateService.restoreAuthenticateUser(CreateRunnerActivity.this.getApplicationContext());
			
			//Param
			String email = mEmailView.getText().toString();
			String nickname= mNickNameView.getText().toString();
			String birtdate = mBirdayView.getText().toString();
			// "H" is sent when the man radio button is checked, and "F" otherwise. Man is checked
			// by default in onCreate.
			String genre = mManView.isChecked() ? "H" : "F";
			// The selected position indexes a freshly fetched country list, and only its code is
			// sent further down.
			Country c = CountryService.getContryList(getApplicationContext()).get(mContryView.getSelectedItemPosition());
			String club = mClubView.getText().toString();
			boolean newsletter = mNewsLettersView.isChecked();
			BikeBrand bb = BikeBrandService.getBikeBrandList(getApplicationContext()).get(mBrandsView.getSelectedItemPosition());
			String bikeModel = mBikeModelView.getText().toString();
							
			try 
			{
				// The runner is created under the restored user's account. Country and brand are
				// sent as the selected country's code and brand's id.
				Runner newRunner = AuthenticateService.createRunner(auser.getAccount(), email, nickname, birtdate, genre, c.getCode(), 
						club, newsletter, bb.getId(), bikeModel);
				
				// The new runner is stored under its own id, so the locally saved user includes it
				// without a second request.
				auser.getRunners().put(newRunner.getId(), newRunner);

				// The whole updated user is saved back, replacing the stored copy.
				AuthenticateService.SaveAuthenticateUser(CreateRunnerActivity.this.getApplicationContext(), auser);
				
			} 
			catch (BusinessException e) 
			{
				e.printStackTrace();
							
				// The code is copied into a final local so the Runnable can read it.
				final String code = e.getCode();
							
				// Dialogs are posted to the UI thread. Codes other than "0", "1" and "2" show
				// nothing, but the task still fails.
				runOnUiThread(new Runnable() {
					public void run() {
						// 0: nickname or e-mail exists, 1: mandatory fields missing, 2: wrong optional fields
						if ("0".equals(code))
						{
							showAlertNickNameOrEmailExists();
						}
						else if ("1".equals(code))
						{
							showAlertFillAllMandatoryFields();
						}
						else if ("2".equals(code))
						{
							showAlertCheckAdditionalsFields();
						}
					}
				});
				// Returning false keeps the form on screen for correction.
				return false;
			} 
			catch (WebServiceException e)
			{
				e.printStackTrace();
							
				// Network or service failures show the generic web-service error dialog.
				runOnUiThread(new Runnable() {
					public void run() {
						showAlertWebServiceError();
					}
				});
				
				return false;
			}
						
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) 
		{
			// Clearing the guard allows another attempt after a failure.
			mAuthTask = null;
			showProgress(false);

			if (success) 
			{
				// On success, the connected screen is started and this form is finished, so back
				// does not return to it.
				Intent myIntent = new Intent(getBaseContext(), UserConnectedActivity.class);
				CreateRunnerActivity.this.startActivity(myIntent);
				finish();
			}			
		}

		@Override
		protected void onCancelled() 
		{
			// Cancellation resets the guard and restores the form, just as completion does.
			mAuthTask = null;
			showProgress(false);
		}
	}
}
