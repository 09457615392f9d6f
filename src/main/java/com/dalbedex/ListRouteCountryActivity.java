/*
 * Lists the countries that have routes, taken from AllRouteCountryService, next to a switch to the
 * map screen. buildList reads the country data and fills the list with one name per country.
 * Tapping a row reads the data again, stores the country at that position in Session and opens the
 * sport list. The update button starts an UpdateDataTask, which reports back through updateData;
 * that method rebuilds the list on success and shows the update button again in either case.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.service.routeforlist.AllRouteCountry;
import com.dalbedex.service.routeforlist.AllRouteCountryService;
import com.dalbedex.service.routeforlist.RouteCountry;

import java.util.ArrayList;
import java.util.List;

public class ListRouteCountryActivity extends SendDataAbstractActivity implements
        UpdateDataTask.UpdateDataTaskListener {
    private static final String LOG_TAG = ListRouteCountryActivity.class.getName();

    ListView mlistView;
    Typeface font;
    /**
     * Holds the running update; updateData clears it when the task reports back.
     */
    private UpdateDataTask updateListTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Session.setRouteScreen(Session.RouteScreenState.ListRouteCountry);

        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.activity_list_route_country);

        // The list must be looked up before buildList, which sets the adapter on it.
        mlistView = (ListView) findViewById(R.id.list);
        buildList();
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tapped position is used directly as an index into the countries list,
                // matching the one-name-per-country order buildList used; with no data the tap
                // does nothing.
                AllRouteCountry allRouteCountry = AllRouteCountryService
                        .getAllRouteCountry(getApplicationContext());
                if (allRouteCountry == null || allRouteCountry.getCountries() == null)
                    return;
                final RouteCountry countrySelected = allRouteCountry.getCountries().get(position);
                Session.setRouteCountrySelected(countrySelected);
                Intent intentInfo = new Intent(getBaseContext(), ListRouteSportActivity.class);
                startActivity(intentInfo);
            }

        });

        findViewById(R.id.map_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentInfo = new Intent(getBaseContext(), DalbeDexMapActivity.class);
                startActivity(intentInfo);
            }
        });

        // Hides the button and shows the wait indicator until updateData swaps them back, so the
        // button cannot start a second update while one is running.
        findViewById(R.id.map_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateListTask = new UpdateDataTask(getApplicationContext(),
                        ListRouteCountryActivity.this);
                updateListTask.execute((Void) null);

                findViewById(R.id.map_update).setVisibility(View.GONE);
                findViewById(R.id.map_update_wait).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.button_profil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-CondBold.ttf");
        ((Button) findViewById(R.id.map_switch)).setTypeface(font);
        ((Button) findViewById(R.id.list_switch)).setTypeface(font);
    }

    @Override
    public void onBackPressed() {
        // Back starts the map screen instead of finishing this activity.
        Intent intentInfo = new Intent(getBaseContext(), DalbeDexMapActivity.class);
        startActivity(intentInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Returns early with no data, leaving any earlier adapter in place; otherwise it replaces the
     * adapter with the country names in order.
     */
    private void buildList() {
        AllRouteCountry allRouteCountry = AllRouteCountryService
                .getAllRouteCountry(getApplicationContext());
        if (allRouteCountry == null || allRouteCountry.getCountries() == null)
            return;

        List<String> countrys = new ArrayList<String>();
        for (RouteCountry country : allRouteCountry.getCountries()) {
            countrys.add(country.getName());
        }

        ListAdapter adapter = new ListAdapter(ListRouteCountryActivity.this, countrys);
        mlistView.setAdapter(adapter);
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
         * Inflates a new list_info row on every call and sets its title to the name at this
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

    @Override
    public void updateData(boolean isSuccess) {
        updateListTask = null;
        if (isSuccess) {
            UpdateInfoSingleton.setUpdateInfo(true);
            buildList();
        }

        findViewById(R.id.map_update).setVisibility(View.VISIBLE);
        findViewById(R.id.map_update_wait).setVisibility(View.GONE);

    }
}
