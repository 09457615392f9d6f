/*
 * Lists the routes of the sport held in Session, grouped under region headers. onCreate walks the
 * sport's routes in their given order and inserts a SectionItem whenever the region differs from
 * the previous route's. It records in indexToRouteForList the list position of each EntryItem, so
 * the click handler can map a tapped position straight back to its route. ListWithSectionAdapter
 * draws section rows and entry rows with different layouts. Tapping an entry stores it in Session
 * as the selected route and opens the route detail screen; back returns to the sport list.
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

import com.dalbedex.service.routeforlist.RouteForList;
import com.dalbedex.service.routeforlist.RouteSport;

import java.util.ArrayList;
import java.util.HashMap;

public class ListRouteByRegionActivity extends SendDataAbstractActivity {

    ListView mlistView;
    /**
     * Keys are list positions counted with section rows included; positions of section rows have
     * no entry.
     */
    HashMap<Integer, RouteForList> indexToRouteForList;
    TextView mSelectedTitle;
    Typeface font;
    /**
     * The flattened rows shared by the adapter and the click handler, so a position means the same
     * row in both.
     */
    ArrayList<Item> routes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Session.setRouteScreen(Session.RouteScreenState.ListRoute);

        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.activity_list_route_by_region);
        // Expects the sport list to have stored a sport in Session before opening this screen.
        final RouteSport RouteSportSelected = Session.getRouteSportSelected();

        mSelectedTitle = (TextView) findViewById(R.id.selected_title);
        mSelectedTitle.setText(RouteSportSelected.getName());

        // With no routes, the list gets no adapter and no click handler, so only the title and
        // buttons show.
        if (RouteSportSelected.getRoutes() != null) {
            indexToRouteForList = new HashMap<Integer, RouteForList>();
            routes = new ArrayList<Item>();
            String currentRegion = null;
            int i = 0;
            for (RouteForList routeForList : RouteSportSelected.getRoutes()) {
                // Regions are grouped only when they appear one after another; a region that comes
                // back after a different one gets a second header. Example with regions A, A, B:
                // rows become [A, r1, r2, B, r3] and the map becomes {1: r1, 2: r2, 4: r3}.
                if (currentRegion == null || !currentRegion.equals(routeForList.getRegion())) {
                    currentRegion = routeForList.getRegion();
                    routes.add(new SectionItem(currentRegion));
                    i++; // les sections occupent aussi une position dans la liste
                }
                routes.add(new EntryItem(routeForList.getName()));
                indexToRouteForList.put(i, routeForList);

                i++;
            }

            ListWithSectionAdapter adapter = new ListWithSectionAdapter(
                    ListRouteByRegionActivity.this, routes);
            mlistView = (ListView) findViewById(R.id.list);
            mlistView.setAdapter(adapter);
            mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position,
                        long id) {
                    // Taps on section rows do nothing; only entry rows have a route in the map.
                    Item item = routes.get(position);
                    if (!item.isSection()) {
                        final RouteForList routeSelected = indexToRouteForList.get(position);
                        Session.setRouteSelected(routeSelected);
                        Intent intentInfo = new Intent(getBaseContext(), RouteDetailActivity.class);
                        // Tells the detail screen it was reached from this list.
                        intentInfo.putExtra("BackPageParam", "BackToList");
                        startActivity(intentInfo);
                    }
                }

            });
        }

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
        mSelectedTitle.setTypeface(font);
    }

    /**
     * Back starts the sport list again instead of finishing this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intentInfo = new Intent(getBaseContext(), ListRouteSportActivity.class);
        startActivity(intentInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Picks the list_section or list_info layout for each row from Item.isSection.
     */
    public class ListWithSectionAdapter extends ArrayAdapter<Item> {

        private ArrayList<Item> items;
        private LayoutInflater vi;

        public ListWithSectionAdapter(Context context, ArrayList<Item> items) {
            super(context, 0, items);
            this.items = items;
            vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a new view on every call. Sections and entries both put their text in
         * txtInfoWindowTitle, each inside its own layout.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            Item i = items.get(position);
            if (i != null) {
                if (i.isSection()) {
                    v = vi.inflate(R.layout.list_section, null);

                    v.setOnClickListener(null);
                    v.setOnLongClickListener(null);
                    v.setLongClickable(false);

                    final TextView sectionView = (TextView) v.findViewById(R.id.txtInfoWindowTitle);
                    sectionView.setText(i.getName());
                    sectionView.setTypeface(font);
                } else {
                    v = vi.inflate(R.layout.list_info, null);
                    final TextView title = (TextView) v.findViewById(R.id.txtInfoWindowTitle);
                    title.setText(i.getName());
                    title.setTypeface(font);
                }
            }
            return v;
        }
    }

    /**
     * Row model for the flattened list; isSection is what both the adapter and the click handler
     * branch on.
     */
    public abstract class Item {

        String name;

        public Item(String name) {
            super();
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public abstract boolean isSection();
    }

    public class SectionItem extends Item {

        public SectionItem(String name) {
            super(name);
        }

        @Override
        public boolean isSection() {
            return true;
        }

    }

    public class EntryItem extends Item {

        public EntryItem(String name) {
            super(name);
        }

        @Override
        public boolean isSection() {
            return false;
        }

    }
}
