/*
 * Shows the timing results for the route held in Session. onCreate records this screen in Session,
 * wires the navigation buttons and starts ChonosTask, which refreshes the results on a background
 * thread through ChronoService for the selected runner and route. When the task ends,
 * initialiseList reads the results back from ChronoService.getChronos, not from the task's return
 * value, so the list shows whatever ChronoService holds at that moment. ListChronoAdapter draws
 * each row in the shared condensed bold font, and the "more results" view opens the first result's
 * URL in a browser.
 */
package com.dalbedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.chrono.Chrono;
import com.dalbedex.chrono.ChronoService;
import com.dalbedex.chrono.Chronos;
import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;

import java.util.ArrayList;
import java.util.List;

public class ListChronoActivity extends Activity {
    /**
     * Holds the running refresh; onPostExecute and onCancelled both set it to null, so a non-null
     * value means a refresh was started and has not finished.
     */
    ChonosTask mtask;
    ListView mlistView;
    /**
     * Loaded in onCreate and reused by ListChronoAdapter for every row; onPostExecute runs on the
     * main thread only after onCreate returns, so the font is loaded before any row is drawn.
     */
    Typeface font;
    TextView mSelectedTitle;
    /**
     * URL of the first result, captured by initialiseList and read when the "more results" view is
     * clicked.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this screen in Session before anything else, so code reading the route screen
        // state sees ListChrono.
        Session.setRouteScreen(Session.RouteScreenState.ListChrono);

        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.activity_list_chrono);

        mSelectedTitle = (TextView) findViewById(R.id.selected_title);
        // Starts the background refresh; the list gets no adapter until onPostExecute calls
        // initialiseList.
        mtask = new ChonosTask();
        mtask.execute((Void) null);

        findViewById(R.id.button_profil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile screen class comes from Session, so the target activity depends on
                // session state.
                Intent intentInfo = new Intent(getBaseContext(), Session.getUserActivityClass());
                startActivity(intentInfo);
            }
        });

        findViewById(R.id.button_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentInfo = new Intent(getBaseContext(), RunActivity.class);
                startActivity(intentInfo);
            }
        });

        findViewById(R.id.button_parcours).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Applied here to the title and the more-results label; the adapter applies it to each row
        // itself.
        font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-CondBold.ttf");
        ((TextView) findViewById(R.id.selected_title)).setTypeface(font);
        ((TextView) findViewById(R.id.more_result)).setTypeface(font);
    }

    /**
     * Runs the result refresh off the main thread, then builds the list on the main thread in
     * onPostExecute.
     */
    public class ChonosTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // If no user is stored or no runner is selected, idRunner stays null and is passed to
            // ChronoService as null.
            AnthenticateUser authenticateUser = AuthenticateService
                    .restoreAuthenticateUser(getApplicationContext());

            Long idRunner = null;
            if (authenticateUser != null && authenticateUser.getSelectedRunner() != null) {
                idRunner = authenticateUser.getSelectedRunner().getId();
            }
            // Session.getRouteSelected must already hold a route; calling getId on null would
            // throw inside the background thread.
            Chronos chronos = ChronoService.updateChronos(getApplicationContext(), idRunner,
                    Session.getRouteSelected().getId());

            if (chronos == null) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mtask = null;
            // Builds the list whether or not the refresh succeeded, from whatever ChronoService
            // has cached.
            initialiseList();
            showProgress(false);
        }

        @Override
        protected void onCancelled() {
            mtask = null;
            showProgress(false);
        }
    }

    /**
     * Chooses between one placeholder row and the full results. With null or zero results, the
     * list gets a plain ArrayAdapter with a single row holding the no-result string in the
     * list_info layout. Otherwise the first result's URL is kept, ListChronoAdapter shows every
     * result, and more_result is made visible with a click that opens that URL.
     */
    public void initialiseList() {
        Chronos chronos = ChronoService.getChronos();
        if (chronos == null || chronos.getChronos().size() == 0) {
            List<String> aucunResultats = new ArrayList<String>();
            aucunResultats.add(getString(R.string.list_chrono_no_result));
            final String[] values = aucunResultats.toArray(new String[0]);
            mlistView = (ListView) findViewById(R.id.list);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ListChronoActivity.this,
                    R.layout.list_info, R.id.txtInfoWindowTitle, values);
            mlistView.setAdapter(adapter);
        } else {
            // Only the first result's URL is kept, so "more results" opens the same link whichever
            // row the user looked at.
            url = chronos.getChronos().get(0).getUrl();

            ListChronoAdapter adapter = new ListChronoAdapter(ListChronoActivity.this,
                    chronos.getChronos());
            mlistView = (ListView) findViewById(R.id.list);
            mlistView.setAdapter(adapter);

            // more_result is made visible only in this branch, so with no results it keeps the
            // visibility set in the layout.
            findViewById(R.id.more_result).setVisibility(View.VISIBLE);
            findViewById(R.id.more_result).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(browserIntent);
                }
            });
        }
    }

    /**
     * Draws each Chrono as rank, name and time, with a larger name and time for highlighted
     * entries.
     */
    public class ListChronoAdapter extends ArrayAdapter<Chrono> {

        private List<Chrono> chronos;
        private LayoutInflater vi;

        public ListChronoAdapter(Context context, List<Chrono> chronos) {
            super(context, 0, chronos);
            this.chronos = chronos;
            vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a new row on every call and fills it from the Chrono at this position. For
         * example, rank 3 is shown as "3.". Highlighted entries get text size 24 for the name and
         * time, and an RGB(129, 159, 69) colour for the name.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            Chrono i = chronos.get(position);

            if (i != null) {
                v = vi.inflate(R.layout.list_chrono, null);
                TextView number = (TextView) v.findViewById(R.id.txtInfoNumber);
                number.setText(i.getRank() + ".");
                number.setTypeface(font);

                TextView name = (TextView) v.findViewById(R.id.txtInfoName);
                // Concatenating with "" turns a null name or time into the text "null" instead of
                // throwing.
                name.setText(i.getName() + "");
                name.setTypeface(font);

                TextView time = (TextView) v.findViewById(R.id.txtInfoTime);
                time.setText(i.getChrono() + "");
                time.setTypeface(font);

                if (i.isHighlighted()) {
                    name.setTextSize(24);
                    name.setTextColor(Color.rgb(129, 159, 69));

                    time.setTextSize(24);
                }
            }

            return v;
        }
    }

    /**
     * Starts the route detail screen without calling super, so this activity is not finished by
     * the back key.
     */
    @Override
    public void onBackPressed() {
        Intent intentInfo = new Intent(getBaseContext(), RouteDetailActivity.class);
        startActivity(intentInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Both calls end with the status view hidden and the list visible, whatever the argument.
     */
    private void showProgress(boolean show) {
        final View mStatusView = findViewById(R.id.status);
        final View mView = findViewById(R.id.list);

        mStatusView.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
    }
}
