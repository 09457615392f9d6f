/*
 * Lists the sports of the country held in Session and passes the tapped sport on to the
 * region-grouped route list. The list has one name per sport, in the country's order, so a tapped
 * position indexes the same sports list when the sport is stored in Session. The profile and run
 * buttons record this screen in Session again before leaving, and back returns to the country
 * list.
 */
package com.dalbedex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.service.routeforlist.RouteCountry;
import com.dalbedex.service.routeforlist.RouteSport;

import java.util.ArrayList;
import java.util.List;

public class ListRouteSportActivity extends SendDataAbstractActivity {

    ListView mlistView;
    Typeface font;
    TextView mSelectedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Session.setRouteScreen(Session.RouteScreenState.ListRouteSport);

        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.activity_list_route_sport);
        // Expects the country list to have stored a country in Session before opening this screen.
        final RouteCountry routeCountrySelected = Session.getRouteCountrySelected();

        mSelectedTitle = (TextView) findViewById(R.id.selected_title);
        mSelectedTitle.setText(routeCountrySelected.getName());

        // With no sports, the list gets no adapter and no click handler.
        if (routeCountrySelected.getSports() != null) {
            List<String> sports = new ArrayList<String>();
            for (RouteSport sport : routeCountrySelected.getSports()) {
                sports.add(sport.getName());
            }

            ListAdapter adapter = new ListAdapter(ListRouteSportActivity.this, sports);
            mlistView = (ListView) findViewById(R.id.list);
            mlistView.setAdapter(adapter);
            mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position,
                        long id) {

                    // Reads the country from Session again when tapped; its sports list is indexed
                    // by the tapped position, as built above.
                    RouteCountry countrySelected = Session.getRouteCountrySelected();
                    final RouteSport sportSelected = countrySelected.getSports().get(position);
                    Session.setRouteSportSelected(sportSelected);
                    Intent intentInfo = new Intent(getBaseContext(), ListRouteByRegionActivity.class);
                    startActivity(intentInfo);
                }

            });
        }

        findViewById(R.id.button_profil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the route screen again right before leaving, the same value onCreate
                // stored.
                Session.setRouteScreen(Session.RouteScreenState.ListRouteSport);
                Intent intentInfo = new Intent(getBaseContext(), Session.getUserActivityClass());
                startActivity(intentInfo);
            }
        });

        findViewById(R.id.button_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session.setRouteScreen(Session.RouteScreenState.ListRouteSport);
                Intent intentInfo = new Intent(getBaseContext(), RunActivity.class);
                startActivity(intentInfo);
            }
        });

        findViewById(R.id.button_parcours).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-CondBold.ttf");
        mSelectedTitle.setTypeface(font);
    }

    @Override
    public void onBackPressed() {
        // Back starts the country list again instead of finishing this activity.
        Intent intentInfo = new Intent(getBaseContext(), ListRouteCountryActivity.class);
        startActivity(intentInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public class ListAdapter extends ArrayAdapter<String> {
        List<String> values;
        private LayoutInflater vi;

        public ListAdapter(Context context, List<String> values) {
            super(context, 0, values);
            this.values = values;
            vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a new list_info row on every call and sets its title to the sport name at this
         * position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = vi.inflate(R.layout.list_info, null);
            String o = values.get(position);
            TextView title = (TextView) v.findViewById(R.id.txtInfoWindowTitle);
            title.setText(o);
            title.setTypeface(font);
            return v;
        }

    }
}
