/*
 * Sign-up screen that collects account details and registers a new user. onCreate fills the
 * country and bike-brand spinners from the service lists, applies the custom font, and shows a
 * warning instead of the form when offline or when either list is null or empty. Pressing submit
 * calls attemptCreateAccount, which starts a CreateAccountTask. That task calls
 * AuthenticateService.createAccount in the background and saves the returned user. The mAuthTask
 * field keeps a second request from starting while one is running. Business error codes become
 * dialogs on the UI thread, and a success opens UserConnectedActivity and closes this screen.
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
import com.dalbedex.webservice.BusinessException;
import com.dalbedex.webservice.WebServiceException;

import java.util.List;

public class CreateAccountActivity extends Activity 
{
	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	private EditText mNickNameView;
	private EditText mBirdayView;
	private RadioButton mManView;
	private RadioButton mWomanView;
	private EditText mLastNameView;
	private EditText mFirstNameView;
	private EditText mAdressView;
	private EditText mZipCodeView;
	private EditText mCityView;
	private Spinner mContryView;
	private EditText mClubView;
	private EditText mPhoneView;
	private EditText mCellPhoneView;
	private CheckBox mNewsLettersView;
	private Spinner mBrandsView;
	private EditText mBikeModelView;
	private View mProgressView;
	private View mFormView;
	private Button mSubmitView;

	/**
	 * Non-null only while a creation request is running. It is set in attemptCreateAccount and
	 * cleared in onPostExecute and onCancelled.
	 */
	private CreateAccountTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Records this screen in Session before the activity itself is created.
		Session.setUserScreen(Session.UserScreenState.CreateAccount);
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.activity_create_account);
		
		mProgressView = findViewById(R.id.progress_status);
		mFormView = findViewById(R.id.create_account_form);
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		mNickNameView = (EditText) findViewById(R.id.nickname);
		mBirdayView = (EditText) findViewById(R.id.bithday);
		mManView = (RadioButton) findViewById(R.id.radio_man);
		mWomanView = (RadioButton) findViewById(R.id.radio_woman); 
		mLastNameView = (EditText) findViewById(R.id.lastname);
		mFirstNameView = (EditText) findViewById(R.id.firstname);
		mAdressView = (EditText) findViewById(R.id.address);
		mZipCodeView = (EditText) findViewById(R.id.zipcode);
		mCityView = (EditText) findViewById(R.id.city);
		mContryView = (Spinner) findViewById(R.id.country);
		mClubView = (EditText) findViewById(R.id.club);
		mPhoneView = (EditText) findViewById(R.id.phone);
		mCellPhoneView = (EditText) findViewById(R.id.cellphone);
		mNewsLettersView = (CheckBox) findViewById(R.id.newsletters);
		mBrandsView = (Spinner) findViewById(R.id.brands);
		mBikeModelView = (EditText) findViewById(R.id.bikemodel);
		mSubmitView = (Button)findViewById(R.id.create_account);
		
		// These lists are fetched here only to fill the spinners. The task fetches them again and
		// indexes them by the selected spinner position.
		List<Country> contrys = CountryService.getContryList(getApplicationContext());
		List<BikeBrand> bikeBrands = BikeBrandService.getBikeBrandList(getApplicationContext());
		
		//Set Contry List
		if (contrys != null && contrys.size() > 0)
		{
			// Labels are added in list order, so spinner position i matches list element i, which
			// the task relies on. An empty or null list leaves the spinner without an adapter.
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
		
		// A tap on submit only calls attemptCreateAccount. Validation is left to the server, which
		// reports it through BusinessException codes.
		mSubmitView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				attemptCreateAccount();
			}
		});
		
		// Font path
		String fontPath = Constant.customFont;
		
		// Loading Font Face
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		
		// view
		TextView createAccountTitle = (TextView)findViewById(R.id.create_account_title);
		// Applying font
		createAccountTitle.setTypeface(tf);
		
		// view
		Button submitBtn = (Button)findViewById(R.id.create_account);
		// Applying font
		submitBtn.setTypeface(tf);
		
		// view
		TextView mandatoryField = (TextView)findViewById(R.id.create_account_mandatory_field);
		// Applying font
		mandatoryField.setTypeface(tf);
		
		// view
		TextView optionnalField = (TextView)findViewById(R.id.create_account_optionnal_field);
		// Applying font
		optionnalField.setTypeface(tf);
		
		// Hides the whole form when it could not be submitted usefully. For example, if the
		// country list comes back empty, the warning is shown and the spinners and submit button
		// can no longer be reached.
		if (NetworkService.isOffline(this)
			|| contrys == null || bikeBrands == null
			|| contrys.size() == 0 || bikeBrands.size() == 0)
		{

			findViewById(R.id.create_account_warning_message).setVisibility(View.VISIBLE);
			findViewById(R.id.create_account_form_content).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Back always starts LoginActivity through a new intent instead of using the default back
		// behaviour.
		startActivity(new Intent(getBaseContext(), LoginActivity.class));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	/**
	 * Attempts to create a user account
	 */
	private void attemptCreateAccount() 
	{
		// Ignores further taps while a request is already in flight.
		if (mAuthTask != null)
		{
			return;
		}
		
		
		// Connectivity is checked again at submit time, because it may have changed since
		// onCreate. When offline, no task is started and the form is replaced by the warning.
		if (NetworkService.isOffline(this))
		{
			findViewById(R.id.create_account_warning_message).setVisibility(View.VISIBLE);
			findViewById(R.id.create_account_form_content).setVisibility(View.GONE);
		}
		else
		{
			// Show a progress spinner, and kick off a background task to
			// create the account.
			showProgress(true);
			// A new task is built on every attempt, because an AsyncTask instance can be executed
			// only once.
			mAuthTask = new CreateAccountTask();
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * Shows the progress UI and hides the form.
	 */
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

			// The view is made visible before its alpha is animated so that a fade-in can be seen.
			// The end listener then sets the final visibility, which is GONE when hiding.
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new AnimatorListenerAdapter() 
			{
				@Override
				public void onAnimationEnd(Animator animation) {
					mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});

			// The form fades the opposite way to the progress view, so exactly one of them stays
			// visible when both animations end.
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
		// All four alert helpers build the same kind of non-cancelable dialog, which is closed
		// only by its OK button. They differ only in the message string.
		AlertDialog alt_bld = new AlertDialog.Builder(CreateAccountActivity.this).create();
		alt_bld.setMessage(getString(R.string.create_account_error_multiple));
		alt_bld.setCancelable(false);
		alt_bld.setButton(getString(R.string.run_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				// DO NOTHING
			}
		});
		alt_bld.show();
	}
	
	private void showAlertFillAllMandatoryFields()
	{
		AlertDialog alt_bld = new AlertDialog.Builder(CreateAccountActivity.this).create();
		alt_bld.setMessage(getString(R.string.create_account_error_fill_mandatory));
		alt_bld.setCancelable(false);
		alt_bld.setButton(getString(R.string.run_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				// DO NOTHING
			}
		});
		alt_bld.show();
	}
	
	private void showAlertCheckAdditionalsFields()
	{
		AlertDialog alt_bld = new AlertDialog.Builder(CreateAccountActivity.this).create();
		alt_bld.setMessage(getString(R.string.create_account_error_wrong_optionnal));
		alt_bld.setCancelable(false);
		alt_bld.setButton(getString(R.string.run_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				// DO NOTHING
			}
		});
		alt_bld.show();
	}
	
	private void showAlertWebServiceError()
	{
		AlertDialog alt_bld = new AlertDialog.Builder(CreateAccountActivity.this).create();
		alt_bld.setMessage(getString(R.string.web_service_error_occurs));
		alt_bld.setCancelable(false);
		alt_bld.setButton(getString(R.string.run_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				// DO NOTHING
			}
		});
		alt_bld.show();
	}
	
	/**
	 * Asynchronous task that creates the account and stores the
	 * authenticated user.
	 */
	public class CreateAccountTask extends AsyncTask<Void, Void, Boolean> 
	{

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			//Param
			String email = mEmailView.getText().toString();
			String password = mPasswordView.getText().toString();
			String nickname= mNickNameView.getText().toString();
			String birtdate = mBirdayView.getText().toString();
			// "H" is sent when the man radio button is checked, and "F" otherwise. onCreate checks
			// the man button by default.
			String genre = mManView.isChecked() ? "H" : "F";
			String lastname = mLastNameView.getText().toString();
			String firstname = mFirstNameView.getText().toString();
			String address = mAdressView.getText().toString();
			String zipcode = mZipCodeView.getText().toString();
			String city = mCityView.getText().toString();
			// The selected spinner position indexes a freshly fetched country list, and only the
			// country code is sent.
			Country c = CountryService.getContryList(getApplicationContext()).get(mContryView.getSelectedItemPosition());
			String country = c.getCode();
			String club = mClubView.getText().toString();
			String phone = mPhoneView.getText().toString();
			String cellphone = mCellPhoneView.getText().toString();
			boolean newsletter = mNewsLettersView.isChecked();
			BikeBrand bb = BikeBrandService.getBikeBrandList(getApplicationContext()).get(mBrandsView.getSelectedItemPosition());
			// Only the brand id is sent, not its label.
			Long idBikeBrand =  bb.getId();
			String bikeModel = mBikeModelView.getText().toString();
			
			try 
			{
				// On success this returns the authenticated user. On failure it throws
				// BusinessException or WebServiceException, and each is handled below.
				AnthenticateUser auser = AuthenticateService.createAccount(email, password, nickname, birtdate, genre, lastname, firstname,
						address, zipcode, city, country, club, phone, cellphone, newsletter, idBikeBrand, bikeModel);
				
				// The user is persisted, so later screens can load it, for example through
				// restoreAuthenticateUser in CreateRunnerActivity.
				AuthenticateService.SaveAuthenticateUser(CreateAccountActivity.this.getApplicationContext(), auser);
			} 
			catch (BusinessException e) 
			{
				e.printStackTrace();
				
				// The code is copied into a final local so the Runnable can read it.
				final String code = e.getCode();
				
				// Dialogs must be shown on the UI thread, so they are posted from this background
				// thread. Codes "0", "1" and "2" each map to one dialog. Any other code shows
				// nothing, but the task still returns false.
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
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
				// Returning false leaves the user on the form so the input can be corrected.
				return false;
			} 
			catch (WebServiceException e) {
				// Network or service failures show a generic error dialog instead of a
				// field-specific one.
				e.printStackTrace();
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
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
			// Clearing the field allows a new attempt after a failure.
			mAuthTask = null;
			// Progress is hidden on both success and failure, so the form can be corrected.
			showProgress(false);

			if (success) 
			{
				// On success, the connected screen is started first. finish() then removes this
				// form so it cannot be returned to.
				goToUserConnected();
				finish();
			} 
		}

		@Override
		protected void onCancelled() 
		{
			// A cancelled task also clears the guard and restores the form, just as a completed
			// one does.
			mAuthTask = null;
			showProgress(false);
		}
		
		public void goToUserConnected()
		{
			// Opens UserConnectedActivity. It is called only after the account has been created
			// and saved.
			Intent myIntent = new Intent(getBaseContext(), UserConnectedActivity.class);
			CreateAccountActivity.this.startActivity(myIntent);
		}
	}
}
