/*
 * Checks the map screen. It verifies one marker per route loaded from the stub, each with its
 * sport icon, and that routes sharing a place are spread around it with a line back to it. It also
 * covers the info window leading to the detail, the refresh button, the install prompt when the
 * maps app is missing, and camera moves on GPS fixes. openMap optionally loads the map and list
 * data, installs the maps package so the screen shows no prompt, and builds the screen. Markers
 * are found by the route names their info windows list, not by their position.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.dalbedex.service.routeforlist.AllRouteCountryService;
import com.dalbedex.service.routeformap.ListAllRouteForMapService;
import com.dalbedex.service.routeformap.RouteForMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteMapTest extends AppTestCase {

	@Test
	public void eachRouteHasItsMarkerWhoseWindowOpensItsDetail() {
		DalbeDexMapActivity map = openMap(true);
		assertEquals(8, map.mMap.getMarkers().size());
		// 12 and 13, 16 and 17 share a place: their markers stand 3 m around it, with a line each
		List<Long> sharing = Arrays.asList(12L, 13L, 16L, 17L);
		for (RouteForMap route : ListAllRouteForMapService.getListAllRouteForMap(app).getRoutes().values()) {
			Marker marker = markerOf(map, route.getName());
			// The expected icon is looked up by the name sport_ followed by the route's sport id.
			assertEquals(app.getResources().getIdentifier("sport_" + route.getSport_id(), "drawable", app.getPackageName()),
					marker.getIcon().getResourceId());
			LatLng place = new LatLng(route.getLat(), route.getLon());
			// This is the ground distance in metres from the route's own point to its marker,
			// within 5 cm. Sharing routes are 3 m away and the others 0.
			assertEquals(sharing.contains(route.getId()) ? 3 : 0, metres(place, marker.getPosition()), 0.05);
			assertEquals(sharing.contains(route.getId()), hasLine(map, place, marker.getPosition()));
		}
		// One line for each of the four sharing routes.
		assertEquals(4, map.mMap.getPolylines().size());

		// The info window click sets the country, sport and route in the session from the route
		// clicked, and opens the detail with BackToMap.
		map.mMap.getOnInfoWindowClickListener().onInfoWindowClick(markerOf(map, "L'Alpe d'Huez à pied"));
		Intent detail = nextStartedActivity();
		assertEquals(RouteDetailActivity.class, shadowOf(detail).getIntentClass());
		assertEquals("BackToMap", detail.getStringExtra("BackPageParam"));
		assertEquals("France", Session.getRouteCountrySelected().getName());
		assertEquals("Course à pied", Session.getRouteSportSelected().getName());
		assertEquals(Long.valueOf(13), Session.getRouteSelected().getId());
	}

	@Test
	public void refreshLoadsTheRoutesAndBringsTheButtonBack() {
		DalbeDexMapActivity map = openMap(false);
		assertEquals(0, map.mMap.getMarkers().size());
		map.findViewById(R.id.map_update).performClick();
		// The button hides while loading, so its return marks the end of the refresh.
		assertEquals(View.GONE, map.findViewById(R.id.map_update).getVisibility());
		waitUntil(() -> map.findViewById(R.id.map_update).getVisibility() == View.VISIBLE);
		assertEquals(8, map.mMap.getMarkers().size());
	}

	@Test
	public void refreshBeforeTheMapIsReadyBringsTheButtonBack() {
		DalbeDexMapActivity map = openMap(false);
		// The refresh must still end and bring the button back, rather than leave it hidden, when
		// there is no map.
		map.mMap = null; // getMap gave no map yet
		map.findViewById(R.id.map_update).performClick();
		waitUntil(() -> map.findViewById(R.id.map_update).getVisibility() == View.VISIBLE);
	}

	@Test
	public void withoutGoogleMapsTheInstallDialogLeadsToTheStore() {
		// Route data is loaded but the maps package is not installed, so the screen shows its
		// install dialog at once.
		ListAllRouteForMapService.updateListAllRouteForMap(app);
		DalbeDexMapActivity map = Robolectric.buildActivity(DalbeDexMapActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.map_installgooglemaps), shadowOf(dialog).getMessage().toString());

		// Accepting opens the store page for the maps package and finishes the map screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent store = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.google.android.apps.maps", store.getDataString());
		assertTrue(map.isFinishing());
	}

	@Test
	public void aLocationOutsideTheVisibleAreaMovesTheCameraAfterAPause() {
		installGoogleMaps();
		DalbeDexMapActivity map = Robolectric.buildActivity(DalbeDexMapActivity.class).setup().pause().resume().get();
		// Liège is north of the area shown at start (France, zoom 5)
		locate(50.4920, 5.8640);
		// A fix outside the visible area moves the camera target onto it.
		assertEquals(50.4920, map.mMap.getCameraTarget().latitude, 1e-9);

		// Brussels is in sight from there: the camera stays
		locate(50.8090, 4.3760);
		assertEquals(50.4920, map.mMap.getCameraTarget().latitude, 1e-9);
		// The camera stays put, but the my-location point follows the fix.
		assertEquals(50.8090, map.mMap.getMyLocation().getLatitude(), 1e-9);
	}

	private DalbeDexMapActivity openMap(boolean withRoutes) {
		if (withRoutes) {
			ListAllRouteForMapService.updateListAllRouteForMap(app);
			AllRouteCountryService.updateAllRouteCountry(app);
		}
		installGoogleMaps();
		return Robolectric.buildActivity(DalbeDexMapActivity.class).setup().get();
	}

	/** The marker whose info window lists this route alone. */
	private static Marker markerOf(DalbeDexMapActivity map, String name) {
		for (Marker marker : map.mMap.getMarkers()) {
			// getInfoContents builds each marker's window. A match needs the list to hold exactly
			// this one name, so a marker that lists several routes is skipped.
			View window = map.mMap.getInfoWindowAdapter().getInfoContents(marker);
			if (rows((ListView) window.findViewById(R.id.popup_list_item), R.id.popup_item_name)
					.equals(Collections.singletonList(name))) {
				return marker;
			}
		}
		throw new AssertionError("no marker for " + name);
	}

	private static boolean hasLine(DalbeDexMapActivity map, LatLng from, LatLng to) {
		for (PolylineOptions line : map.mMap.getPolylines()) {
			// A line matches when its first point is within 1 cm of the route's place and its
			// second point is within 1 cm of the marker.
			if (metres(line.getPoints().get(0), from) < 0.01 && metres(line.getPoints().get(1), to) < 0.01) {
				return true;
			}
		}
		return false;
	}

	private static double metres(LatLng a, LatLng b) {
		float[] distance = new float[1];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, distance);
		return distance[0];
	}

	/** The device reports a GPS fix, after the 5 s the screen asks between fixes. */
	private void locate(double latitude, double longitude) {
		// The main looper clock moves on 6 s first, so the interval has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idling delivers the fix to the listener on the main looper before the caller checks the
		// camera.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
