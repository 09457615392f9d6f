/*
 * Shows routes as sport-icon markers on a map, tracks the device location, and lets the user
 * refresh route data or open a route's detail screen. On create and on resume, setUpMapIfNeeded
 * obtains the map. When a map exists and the maps app package is installed, setUpMap draws the
 * markers through UpdateBorneMarquer. That method fills ClassedRoutes, keyed by each marker's
 * title, and both the info-window adapter and the info-window click handler read it to find the
 * route behind a tapped marker. The refresh button runs UpdateDataTask, whose updateData callback
 * redraws markers on success and restores the button. Location updates are requested in onResume
 * and removed in onPause, and they reach the map through the listener handed over in activate.
 */
package com.dalbedex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dalbedex.service.routeforlist.AllRouteCountry;
import com.dalbedex.service.routeforlist.AllRouteCountryService;
import com.dalbedex.service.routeforlist.RouteCountry;
import com.dalbedex.service.routeforlist.RouteForList;
import com.dalbedex.service.routeforlist.RouteSport;
import com.dalbedex.service.routeformap.ListAllRouteForMap;
import com.dalbedex.service.routeformap.ListAllRouteForMapService;
import com.dalbedex.service.routeformap.RouteForMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DalbeDexMapActivity extends FragmentActivity implements
		LocationListener, LocationSource, UpdateDataTask.UpdateDataTaskListener {

	private static final String LOG_TAG = DalbeDexMapActivity.class.getName();

	GoogleMap mMap;
	SupportMapFragment mMapFragment;

	private LocationManager locationManager;
	/**
	 * Listener given by the map in activate and cleared in deactivate; onLocationChanged forwards
	 * fixes only while it is set.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Running refresh task, or null once updateData has been called back.
	 */
	UpdateDataTask updateBorneTask = null;
	/**
	 * Last route data read by UpdateBorneMarquer; null when the service returned none.
	 */
	ListAllRouteForMap routes;
	/**
	 * Maps a marker title, which is a coordinate key, to a list holding the one route drawn at
	 * that marker; rebuilt on each UpdateBorneMarquer call.
	 */
	HashMap<String, ArrayList<RouteForMap>> ClassedRoutes;
	/**
	 * Loaded in onCreate and applied to the switch buttons and to each row name in
	 * ListRouteAdapter.
	 */
	Typeface font;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Session.setRouteScreen(Session.RouteScreenState.Map);
		
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.activity_map);
		// setup maps
		setUpMapIfNeeded();

		// setup buttons
		findViewById(R.id.map_update).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new task is built per click because an AsyncTask can be executed only
						// once; with this activity as listener, updateData is called back on the
						// UI thread when the task ends.
						updateBorneTask = new UpdateDataTask(
								getApplicationContext(), DalbeDexMapActivity.this);
						updateBorneTask.execute((Void) null);

						// The button stays hidden and the wait view shown until updateData swaps
						// them back, so a second refresh cannot be started meanwhile.
						findViewById(R.id.map_update)
								.setVisibility(View.GONE);
						findViewById(R.id.map_update_wait).setVisibility(
								View.VISIBLE);
					}
				});

		findViewById(R.id.button_profil).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 startActivity(new Intent(getBaseContext(),
						 Session.getUserActivityClass()));
					}
				});
        findViewById(R.id.button_course).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         startActivity(new Intent(getBaseContext(),
                                RunActivity.class));
                    }
                });
		findViewById(R.id.button_parcours).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		findViewById(R.id.list_switch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getBaseContext(),
								ListRouteCountryActivity.class));
					}
				});

		// change police

		font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-CondBold.ttf");
		((Button) findViewById(R.id.map_switch)).setTypeface(font);
		((Button) findViewById(R.id.list_switch)).setTypeface(font);

	}

	@Override
	public void onBackPressed() {
		// Sends the whole task to the background instead of finishing, so this activity and its
		// map stay alive when the user presses back.
		moveTaskToBack(true);
	}

	@Override
	public void onPause() {
		if (locationManager != null) {
			// Pairs with the request in onResume, which asks for the updates again.
			locationManager.removeUpdates(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// enable location listener
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager != null) {
			boolean isGpsEnable = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnable = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// GPS is preferred and the network provider is used only when GPS is off, with a 5000
			// ms minimum interval and a 10 m minimum distance between updates.
			if (isGpsEnable)
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 5000, 10, this);
			else if (isNetworkEnable)
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 5000, 10, this);
			else
				Toast.makeText(this, "GPS disabled", Toast.LENGTH_SHORT).show();
		} else {
			// Without a location manager no updates are requested, and the null field makes
			// onPause skip removal.
			Toast.makeText(this, "An error occur", Toast.LENGTH_SHORT).show();
		}

		// Runs again on each resume, so a map that could not be obtained earlier, or a pending
		// forced rebuild, is handled when the screen comes back.
		setUpMapIfNeeded();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// NE PAS CREER LE MENU
		return false;
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		boolean forceUpdate = UpdateInfoSingleton.getUpdateInfo();
		Log.d(LOG_TAG, "UPDATE - setUpMapIfNeeded - Force update : "
				+ forceUpdate);
		// Rebuild when no map has been obtained yet or when the shared update flag asks for it;
		// the flag is cleared first, so one set triggers one rebuild.
		if (mMap == null || forceUpdate) {
			// reinitialise update option
			if (forceUpdate) {
				UpdateInfoSingleton.setUpdateInfo(false);
			}

			// Try to obtain the map from the SupportMapFragment.
			mMapFragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map));
			// getMap may return null; setUpMap is then skipped and the next setUpMapIfNeeded call
			// tries again.
			mMap = mMapFragment.getMap();

			// Without the maps app package nothing is drawn, and a dialog that cannot be dismissed
			// offers only the install button.
			if (isGoogleMapsInstalled()) {
				// Check if we were successful in obtaining the map.
				if (mMap != null) {
					setUpMap();
				}
			} else {
				// ask to install google maps
				AlertDialog.Builder geminiDialog = new AlertDialog.Builder(this);
				geminiDialog
						.setMessage(getString(R.string.map_installgooglemaps));

				geminiDialog.setCancelable(false);
				geminiDialog.setPositiveButton(getString(R.string.map_install),
						getGoogleMapsListener());
				AlertDialog diag = geminiDialog.create();
				diag.show();
			}
		}
	}

	public boolean isGoogleMapsInstalled() {
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, and that
			// exception is the only test used.
			getPackageManager().getApplicationInfo(
					"com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public DialogInterface.OnClickListener getGoogleMapsListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store listing for the maps app, then finishes this activity and leaves
				// the map screen.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "com.google.android.apps.maps"));
				startActivity(intent);
				finish();
			}
		};
	}

	/**
	 * Sets up the map type, camera, location source, route markers and
	 * listeners. Must only be called when {@link #mMap} is not null.
	 */
	private void setUpMap() {

		Log.d(LOG_TAG, "UPDATE - start to setUpMap");

		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.setMyLocationEnabled(true);
		mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(46.634351,
				1.845703)));
		mMap.moveCamera(CameraUpdateFactory.zoomTo(5));
		// This activity becomes the map's location source, so the my-location layer is fed from
		// onLocationChanged.
		mMap.setLocationSource(this);
		// Draws markers right away from whatever route data is already stored.
		UpdateBorneMarquer();

		if (locationManager != null) {
			mMap.setMyLocationEnabled(true);
		}
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
			}
		});

		// Tapping an info window turns the marker title into a route id through ClassedRoutes,
		// then searches the country, sport and route tree for that id.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				String latLong = marker.getTitle();
				// Every ClassedRoutes list holds exactly one route, so the first element is the
				// tapped marker's route.
				RouteForMap theRoute = ClassedRoutes.get(latLong).get(0);

				// retrieve the route from the key
				AllRouteCountry allCountry = AllRouteCountryService
						.getAllRouteCountry(getApplicationContext());

				for (RouteCountry country : allCountry.getCountries()) {
					for (RouteSport sport : country.getSports()) {
						for (RouteForList route : sport.getRoutes()) {

							// search the selected one
							if (route.getId().equals(theRoute.getId())) {
								// The first match sets the session's country, sport and route and
								// opens the detail screen with BackToMap as back target; if no id
								// matches, nothing happens.
								Session.setRouteCountrySelected(country);
								Session.setRouteSportSelected(sport);
								Session.setRouteSelected(route);

								Intent intent = new Intent(getBaseContext(),
										RouteDetailActivity.class);
								intent.putExtra("BackPageParam", "BackToMap");
								startActivity(intent);
								return;

							}
						}
					}
				}
			}
		});
		mMap.setInfoWindowAdapter(new MultiParcoursInfoWindowAdapter());
	}

	/*
	 * retourne la liste des position des annotations
	 */
	public List<LatLng> calculerDispersion(LatLng centre, int nbr_points) {
		// Places nbr_points positions evenly on a circle around centre, the first due north and
		// the rest going clockwise.
		List<LatLng> dispersions = new ArrayList<LatLng>();

		// The radius in metres grows with the count, and the int product is formed before the
		// double division: 3 points give 9 / 2.0 = 4.5, and 4 points give 12 / 2.0 = 6.0.
		double spacingInMetres = nbr_points * 3 / 2.0;
		// Even angular step: for 4 points it is PI / 2, so the headings 0, PI/2, PI and 3PI/2
		// point north, east, south and west.
		double radiansBetweenAnnotations = (Math.PI * 2) / nbr_points;

		for (int n = 0; n < nbr_points; n++) {

			double heading = radiansBetweenAnnotations * n;
			double coordinateLatitudeInRadians = centre.latitude * Math.PI
					/ 180;
			double coordinateLongitudeInRadians = centre.longitude * Math.PI
					/ 180;

			// The radius divided by 6378100 is used as the angular distance in the spherical
			// destination-point formula below.
			double distanceComparedToEarth = spacingInMetres / 6378100;

			double resultLatitudeInRadians = Math
					.asin(Math.sin(coordinateLatitudeInRadians)
							* Math.cos(distanceComparedToEarth)
							+ Math.cos(coordinateLatitudeInRadians)
									* Math.sin(distanceComparedToEarth)
									* Math.cos(heading));

			double resultLongitudeInRadians = coordinateLongitudeInRadians
					+ Math.atan2(Math.sin(heading) * Math
							.sin(distanceComparedToEarth)
							* Math.cos(coordinateLatitudeInRadians), Math
							.cos(distanceComparedToEarth)
							- Math.sin(coordinateLatitudeInRadians)
							* Math.sin(resultLatitudeInRadians));

			// convert values back to degrees
			double fLatitude = resultLatitudeInRadians * 180 / Math.PI;
			double fLongitude = resultLongitudeInRadians * 180 / Math.PI;

			LatLng result = new LatLng(fLatitude, fLongitude);

			dispersions.add(result);

		}

		return dispersions;

	}

	/**
	 * Redraws every marker from stored route data. Routes with equal coordinate keys are grouped.
	 * A lone route gets one marker at its own position, while a group of n is spread by
	 * calculerDispersion into n markers, each joined by a line to the shared position. Each
	 * marker's title is the key under which its route is stored in ClassedRoutes.
	 */
	public void UpdateBorneMarquer() {

		// clean
		mMap.clear();

		// a voir la recuperation de ces infos
		routes = ListAllRouteForMapService
				.getListAllRouteForMap(getApplicationContext());
		// With no stored data the map stays cleared and ClassedRoutes keeps its earlier content.
		if (routes == null) {
			return;
		}

		
		// initialisation van markers
		BitmapDescriptorFactory.defaultMarker(210);

		// Icon per sport id from 1 to 9; any other id looks up null here.
		HashMap<Long, BitmapDescriptor> BitMaps = new HashMap<Long, BitmapDescriptor>();

		BitMaps.put(Long.valueOf(1),
				BitmapDescriptorFactory.fromResource(R.drawable.sport_1));
		BitMaps.put(Long.valueOf(2),
				BitmapDescriptorFactory.fromResource(R.drawable.sport_2));
		BitMaps.put(Long.valueOf(3),
				BitmapDescriptorFactory.fromResource(R.drawable.sport_3));
		BitMaps.put(Long.valueOf(4),
				BitmapDescriptorFactory.fromResource(R.drawable.sport_4));
		BitMaps.put(Long.valueOf(5),
				BitmapDescriptorFactory.fromResource(R.drawable.sport_5));
		BitMaps.put(Long.valueOf(6),
				BitmapDescriptorFactory.fromResource(R.drawable.sport_6));
		BitMaps.put(Long.valueOf(7),
				BitmapDescriptorFactory.fromResource(R.drawable.sport_7));
		BitMaps.put(Long.valueOf(8),
				BitmapDescriptorFactory.fromResource(R.drawable.sport_8));
		BitMaps.put(Long.valueOf(9),
				BitmapDescriptorFactory.fromResource(R.drawable.sport_9));

		// On regroupe les parcours par coordonnées GPS
		// first based on GPS
		// on initialise une hashMape avec le GPS en clef
		HashMap<String, ArrayList<RouteForMap>> GroupClassedRoutes = new HashMap<String, ArrayList<RouteForMap>>();

		// et on créé une liste des objets parcours
		for (Long key : routes.getRoutes().keySet()) {
			// Routes whose buildCoodinateKey values are equal end up in one list, in the order the
			// key set is iterated.
			RouteForMap route = routes.getRoutes().get(key);

			// récupere la clef
			String coordKey = route.buildCoodinateKey();

			// recupere le tableau correspondant
			if (!GroupClassedRoutes.containsKey(coordKey)) {
				GroupClassedRoutes.put(coordKey, new ArrayList<RouteForMap>());
			}

			// ajoute la route
			GroupClassedRoutes.get(coordKey).add(route);
		}

		// init de la liste des parcours par position
		ClassedRoutes = new HashMap();

		// parcours les lieux
		for (String key : GroupClassedRoutes.keySet()) {
			// This local list hides the routes field inside the loop.
			ArrayList<RouteForMap> routes = GroupClassedRoutes.get(key);

			// A lone route uses its own coordinate key both as marker title and as ClassedRoutes
			// key.
			if (routes.size() == 1) {
				// recuperation du parmoures
				RouteForMap route = routes.get(0);
				// on place le marker du parcours
				mMap.addMarker(new MarkerOptions()
						.position(new LatLng(route.getLat(), route.getLon()))
						.title(route.buildCoodinateKey())
						.icon(BitMaps.get(route.getSport_id())));

				// on l'ajoute a la liste des flèches
				ArrayList<RouteForMap> list = new ArrayList();
				list.add(route);
				ClassedRoutes.put(key, list);

			} else {

				// clacul des position des parcours par étoile
				// on recupere le premier parcours
				RouteForMap route = routes.get(0);
				LatLng centre = new LatLng(route.getLat(), route.getLon());
				// Each route of a group is placed around the first route's position, which is also
				// where each connecting line starts.
				List<LatLng> dispersions = calculerDispersion(centre,
						routes.size());
				for (RouteForMap routemap : routes) {
					// on place les parcours suivant le listing dispersant les
					// annotations
					LatLng end = dispersions.get(routes.indexOf(routemap));

					// recupere la clef GPS
					String newkey = RouteForMap.buildCoordinateKey(end.latitude,
							end.longitude);

					// on place le marker du parcours
					mMap.addMarker(new MarkerOptions()
							.position(end).title(newkey)
							.icon(BitMaps.get(routemap.getSport_id())));

					// on l'ajoute a la liste des flèches
					ArrayList<RouteForMap> list = new ArrayList();
					list.add(routemap);
					// The key is rebuilt from the dispersed point, so this marker's title differs
					// from the shared key and still leads to this single route.
					ClassedRoutes.put(newkey, list);

					// A 3-pixel line links the shared position to this dispersed marker.
					PolylineOptions rectOptions = new PolylineOptions()
							.add(centre) // first Waypoint
							.add(end)
							// second Waypoint
							.width(3);

					// line from the shared position to the dispersed marker
					mMap.addPolyline(rectOptions);

				}

			}

		}

	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map hands over its listener when it starts using this activity as its location
		// source.
		mListener = listener;
	}

	@Override
	public void deactivate() {
		mListener = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (mListener != null) {
			mListener.onLocationChanged(location);
			LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

			// The camera pans to the new fix only when the fix lies outside the visible region, so
			// the user's own panning and zoom are kept while the location stays on screen.
			if (!bounds.contains(new LatLng(location.getLatitude(), location
					.getLongitude())))

				mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
						location.getLatitude(), location.getLongitude())));
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/*
	 * Adapter de cadre de flèche
	 */
	class ListRouteAdapter extends ArrayAdapter<RouteForMap> {

		private List<RouteForMap> routes;
		private LayoutInflater vi;

		public ListRouteAdapter(Context context, List<RouteForMap> objects) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);

			routes = objects;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup v) {
			View view = convertView;

			RouteForMap route = routes.get(position);

			if (route != null) {

				// A fresh row is inflated on every call, so convertView is returned only when the
				// route at this position is null.
				view = vi.inflate(R.layout.map_list_route_popup_item, null);
				// The row is tagged with the route id.
				view.setTag(route.getId());

				ImageView imageview = (ImageView) view
						.findViewById(R.id.popup_item_image);

				// gestion de l'image
				if (route.getSport_id() == 1) {
					imageview.setImageResource(R.drawable.sport_1);
				} else if (route.getSport_id() == 2) {
					imageview.setImageResource(R.drawable.sport_2);
				} else if (route.getSport_id() == 3) {
					imageview.setImageResource(R.drawable.sport_3);
				} else if (route.getSport_id() == 4) {
					imageview.setImageResource(R.drawable.sport_4);
				} else if (route.getSport_id() == 5) {
					imageview.setImageResource(R.drawable.sport_5);
				} else if (route.getSport_id() == 6) {
					imageview.setImageResource(R.drawable.sport_6);
				} else if (route.getSport_id() == 7) {
					imageview.setImageResource(R.drawable.sport_7);
				} else if (route.getSport_id() == 8) {
					imageview.setImageResource(R.drawable.sport_8);
				} else if (route.getSport_id() == 9) {
					imageview.setImageResource(R.drawable.sport_9);
				}

				TextView text = (TextView) view
						.findViewById(R.id.popup_item_name);
				// String concatenation turns the name into text even when it is not a String.
				text.setText("" + route.getName());
				text.setTypeface(font);

			}

			return view;
		}

	}

	/*
	 * Popup de cliquedes marqueurs des parcours superposés
	 */
	class MultiParcoursInfoWindowAdapter implements
			GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker marker) {

			// on recupere la clef du marqueur
			String latlongkey = marker.getTitle();

			// on recupere la liste des parcours
			ArrayList<RouteForMap> routes = ClassedRoutes.get(latlongkey);

			// on initialise le listing
			View v = getLayoutInflater().inflate(
					R.layout.map_list_route_popup, null);
			ListRouteAdapter adapter = new ListRouteAdapter(v.getContext(),
					routes);

			// on initialise la vue
			ListView list = (ListView) v.findViewById(R.id.popup_list_item);
			list.setAdapter(adapter);

			return v;

		}

		@Override
		public View getInfoWindow(Marker arg0) {
			// Returning null lets the map draw its default frame around the view from
			// getInfoContents.
			return null;
		}
	}

	@Override
	public void updateData(boolean isSuccess) {
		// The finished task is dropped; each refresh click creates a new one.
		updateBorneTask = null;

		// Without a map yet, setUpMap draws the new data once getMap gives one.
		if (isSuccess && mMap != null) {
			// update data
			UpdateBorneMarquer();
		}

		// The refresh button comes back and the wait view hides whether or not the update
		// succeeded.
		findViewById(R.id.map_update).setVisibility(View.VISIBLE);
		findViewById(R.id.map_update_wait).setVisibility(View.GONE);
	}
}
