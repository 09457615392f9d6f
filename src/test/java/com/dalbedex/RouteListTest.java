/*
 * Walks the route lists built from the stub data: countries, then a country's sports, then that
 * sport's routes grouped under region headers. It checks each row's text and which screen each
 * click or back press opens. Clicks and back presses only start activities, so the next screen is
 * built by hand with open and reads the choice the click stored in the session. The last test
 * shows that the list and the map are empty before any load and filled after the countries
 * screen's refresh.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.service.routeforlist.AllRouteCountryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class RouteListTest extends AppTestCase {

	@Test
	public void countrySportRouteOpensTheDetailAndBackGoesUp() {
		// The route lists are loaded into the app's store before the screen reads them.
		AllRouteCountryService.updateAllRouteCountry(app);
		ListRouteCountryActivity countries = open(ListRouteCountryActivity.class);
		assertEquals(Arrays.asList("France", "Belgique"), rows(list(countries), R.id.txtInfoWindowTitle));
		// A click on the second row selects the second country, so the sport screen that follows
		// is titled with it.
		list(countries).performItemClick(null, 1, 1);
		assertEquals(ListRouteSportActivity.class, opened());

		ListRouteSportActivity sports = open(ListRouteSportActivity.class);
		assertEquals("Belgique", ((TextView) sports.findViewById(R.id.selected_title)).getText().toString());
		assertEquals(Arrays.asList("Cyclisme sur route", "Course à pied"), rows(list(sports), R.id.txtInfoWindowTitle));
		list(sports).performItemClick(null, 1, 1);
		assertEquals(ListRouteByRegionActivity.class, opened());

		ListRouteByRegionActivity routes = open(ListRouteByRegionActivity.class);
		// A region header comes first, so row 1 is the first route, id 21.
		assertEquals(Arrays.asList("Bruxelles", "Boucle de la Cambre"), rows(list(routes), R.id.txtInfoWindowTitle));
		list(routes).performItemClick(null, 1, 1);
		Intent detail = nextStartedActivity();
		assertEquals(RouteDetailActivity.class, shadowOf(detail).getIntentClass());
		assertEquals("BackToList", detail.getStringExtra("BackPageParam"));
		assertEquals(Long.valueOf(21), Session.getRouteSelected().getId());

		// Each back press climbs one level: from routes to sports, then to countries, and finally
		// to the map.
		routes.onBackPressed();
		assertEquals(ListRouteSportActivity.class, opened());
		sports.onBackPressed();
		assertEquals(ListRouteCountryActivity.class, opened());
		countries.onBackPressed();
		assertEquals(DalbeDexMapActivity.class, opened());
	}

	@Test
	public void eachRouteRowOpensItsRouteAcrossRegionHeaders() {
		AllRouteCountryService.updateAllRouteCountry(app);
		Session.setRouteSportSelected(AllRouteCountryService.getAllRouteCountry(app).getCountries().get(0).getSports().get(0));
		ListView routes = list(open(ListRouteByRegionActivity.class));
		assertEquals(Arrays.asList("Haute-Savoie", "Rive est du lac", "Isère", "Montée de l'Alpe d'Huez",
				"Vaucluse", "Mont Ventoux par Bédoin"), rows(routes, R.id.txtInfoWindowTitle));

		// Headers sit at even positions. A header click starts nothing, and each route row selects
		// its route and opens the detail.
		long[] route = { 0, 17, 0, 12, 0, 14 }; // 0: a region header
		for (int position = 0; position < route.length; position++) {
			routes.performItemClick(null, position, position);
			if (route[position] == 0) {
				// getNextStartedActivity gives null because the header click started no activity.
				assertNull(shadowOf(app).getNextStartedActivity());
			} else {
				assertEquals(RouteDetailActivity.class, opened());
				assertEquals(Long.valueOf(route[position]), Session.getRouteSelected().getId());
			}
		}
	}

	@Test
	public void refreshReloadsTheCountriesAndTheMapRedrawsOnReturn() {
		installGoogleMaps();
		ActivityController<DalbeDexMapActivity> map = Robolectric.buildActivity(DalbeDexMapActivity.class).setup();
		// Nothing was loaded, so the map opens with no markers. It is then paused and stopped, as
		// when another screen covers it.
		assertEquals(0, map.get().mMap.getMarkers().size());
		map.pause().stop();

		ListRouteCountryActivity countries = open(ListRouteCountryActivity.class);
		assertTrue(rows(list(countries), R.id.txtInfoWindowTitle).isEmpty());
		// While loading, the refresh button gives way to its wait indicator, and it comes back
		// when loading is done.
		countries.findViewById(R.id.map_update).performClick();
		assertEquals(View.VISIBLE, countries.findViewById(R.id.map_update_wait).getVisibility());
		waitUntil(() -> countries.findViewById(R.id.map_update_wait).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, countries.findViewById(R.id.map_update).getVisibility());
		assertEquals(Arrays.asList("France", "Belgique"), rows(list(countries), R.id.txtInfoWindowTitle));

		// On return the map redraws from the newly loaded routes and shows eight markers.
		map.restart().resume();
		assertEquals(8, map.get().mMap.getMarkers().size());
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(R.id.list);
	}
}
