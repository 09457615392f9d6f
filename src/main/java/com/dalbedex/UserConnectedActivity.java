/*
 * Shows the signed-in account and its runners, and lets the user switch runner, create one or sign
 * out. It reads the stored user once in onCreate. It then shapes the runner area by runner count:
 * a plain label for one runner, a spinner for several, and the create button only when there are
 * none. Each spinner change writes the chosen runner back through AuthenticateService and
 * refreshes the expiration label through changeExpirationDate. The other buttons open further
 * activities or a web page.
 */
package com.dalbedex;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;
import com.dalbedex.service.Runner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UserConnectedActivity extends SendDataAbstractActivity
	{

	@Override
		protected void onCreate(Bundle savedInstanceState)
		{
		// The screen state is recorded before super.onCreate, so it is already set when the parent
		// setup runs.
		Session.setUserScreen(Session.UserScreenState.UserConnected);
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.activity_user_connected);

		this.findViewById(R.id.disconnect_button).setOnClickListener(new View.OnClickListener()
			{
				@Override
					public void onClick(View v)
					{
					// The stored user is cleared before LoginActivity starts, and finish() removes
					// this screen so Back can't return to a signed-out view.
					AuthenticateService.cleanAuthenticateUser(getApplicationContext());
					startActivity(new Intent(getBaseContext(), LoginActivity.class));
					finish();
					}
			});

		this.findViewById(R.id.create_runner).setOnClickListener(new View.OnClickListener()
			{
				@Override
					public void onClick(View v)
					{
					startActivity(new Intent(getBaseContext(), CreateRunnerActivity.class));
					// finish() drops this screen from the back stack, so pressing Back in
					// CreateRunnerActivity doesn't come back here.
					finish();
					}
			});

		// This one object is read once here and shared by the listeners below, which change it and
		// save it again.
		final AnthenticateUser user = AuthenticateService.restoreAuthenticateUser(getApplicationContext());

		TextView userAccount = (TextView)findViewById(R.id.accountTextView);
		userAccount.setText(user.getAccount().getLastname() + " " + user.getAccount().getFirstname());

		// The branches below decide which of the create button, the label and the spinner stay
		// visible; for example, two runners hide the button and the label and fill the spinner.
		int nbRunner = user.getRunners().size();
		if (nbRunner == 0)
			{
			//Afficher bouton creer
			findViewById(R.id.user_spinner).setVisibility(View.GONE);
			findViewById(R.id.user_text).setVisibility(View.VISIBLE);
			}
		else if (nbRunner == 1)
			{
			//Un Runner
			findViewById(R.id.create_runner).setVisibility(View.GONE);
			findViewById(R.id.user_spinner).setVisibility(View.GONE);
			TextView runner = (TextView)findViewById(R.id.user_text);
			// With a single runner, the nickname comes from getSelectedRunner rather than from the
			// runner map.
			runner.setText(user.getSelectedRunner().getNickname());

			changeExpirationDate(user);

			}
		else if (nbRunner > 1)
			{
			//Plusieurs runner
			findViewById(R.id.create_runner).setVisibility(View.GONE);
			findViewById(R.id.user_text).setVisibility(View.GONE);
			final Spinner spinner = (Spinner)findViewById(R.id.user_spinner);
			final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
			// positionRunner stays 0, the first runner, when the stored pseudo is null or matches
			// no nickname. The adapter is filled in the same loop, so i matches adapter positions;
			// for example, nicknames A, B, C with stored pseudo B give position 1.
			int positionRunner = 0;
			int i = 0;
			for (Runner runner : user.getRunners().values())
				{
				adapter.add(runner.getNickname());
				if(user.getSelectedRunnerPseudo()!=null && user.getSelectedRunnerPseudo().equals(runner.getNickname()))
					{
					positionRunner = i;
					}
				i++;
				}

			changeExpirationDate(user);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// Selection must follow setAdapter, which resets it
			spinner.setSelection(positionRunner);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{

					@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
						{
						// The choice is saved at once, and it is the selection SendPointGPS later
						// restores to pick the tag it sends.
						String runnerSelected = (String)spinner.getSelectedItem();
						user.setSelectedRunnerPseudo(runnerSelected);
						AuthenticateService.SaveAuthenticateUser(getApplicationContext(), user);
						changeExpirationDate(user);
						}

					@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
						// An empty pseudo, not null, is stored when nothing is selected;
						// changeExpirationDate then uses whatever getSelectedRunner returns for
						// it.
						user.setSelectedRunnerPseudo("");
						AuthenticateService.SaveAuthenticateUser(getApplicationContext(), user);
						changeExpirationDate(user);
						}
				});
			}

		// One typeface loaded from the app assets is applied to each label and button listed
		// below.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-CondBold.ttf");
		((TextView)findViewById(R.id.mytimtoo)).setTypeface(font);
		((TextView)findViewById(R.id.user_connected_compte)).setTypeface(font);
		((TextView)findViewById(R.id.accountTextView)).setTypeface(font);
		((TextView)findViewById(R.id.user_connected_courreur)).setTypeface(font);
		((Button)findViewById(R.id.create_runner)).setTypeface(font);
		((TextView)findViewById(R.id.user_text)).setTypeface(font);
		((TextView)findViewById(R.id.user_timtooid_status)).setTypeface(font);
		((Button)findViewById(R.id.disconnect_button)).setTypeface(font);

		findViewById(R.id.mytimtoo).setOnClickListener(new View.OnClickListener()
			{
				@Override
					public void onClick(View v)
					{
					// The title and the image both open the same site in an external browser
					// through ACTION_VIEW.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.runner-site.example/"));
					startActivity(browserIntent);
					}

			});
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener()
		{
			@Override
				public void onClick(View v)
				{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.runner-site.example/"));
				startActivity(browserIntent);
				}
		});

		findViewById(R.id.button_profil).setOnClickListener(new View.OnClickListener()
		{
			@Override
				public void onClick(View v)
				{
				}
		});	
		findViewById(R.id.button_course).setOnClickListener(new View.OnClickListener()
		{
			@Override
				public void onClick(View v)
				{
					startActivity(new Intent(getBaseContext(), RunActivity.class));
				}
		});	
		
		findViewById(R.id.button_parcours).setOnClickListener(new View.OnClickListener()
		{
			@Override
				public void onClick(View v)
				{
					// Session decides which activity class handles routes.
					startActivity(new Intent(getBaseContext(), Session.getRouteActiviyClass()));
				}
		});	
	}

	/**
	 * Null or past expiration dates show the expired text; otherwise the prefix is followed by the
	 * date formatted as dd MMM yyyy with French month abbreviations.
	 */
	private void changeExpirationDate(AnthenticateUser user)
		{
		TextView status = ((TextView)findViewById(R.id.user_timtooid_status));
		try
			{
			Calendar expiration = user.getSelectedRunner().getExpirationDate();
			Calendar now = Calendar.getInstance(Locale.FRANCE);
			if (expiration == null || now.after(expiration))
				{
				status.setText(getString(R.string.user_timtooid_status_expired));
				}
			else
				{
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.FRANCE);
				status.setText(getString(R.string.user_timtooid_status_expire_at) + " " + sdf.format(expiration.getTime()));
				}
			}
		catch (Exception e)
			{
			// Any exception while reading the runner or its date blanks the label instead of
			// leaving text from a previous runner.
			status.setText("");
			}

		}

	@Override
		public void onBackPressed()
		{
		// Back sends the whole task to the background instead of finishing, so this activity and
		// its state are kept.
		moveTaskToBack(true);
		}

	}
