/*
 * Exercises the route detail screen fed by the stub. It covers the info page's texts and
 * difficulty icons, the sponsor carousel that wraps both ways, the pages the pager holds for each
 * route, the page indicators and where back leads. open selects the route in the session, starts
 * the screen with the BackPageParam extra a caller would pass, and waits for the sport field,
 * which exists only once the info page is built. Session.RouteDetailActivityBackPage is reset
 * before each test, so the back target stored by one open can carry over to a later open in the
 * same test.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RouteDetailTest extends AppTestCase {

	@Test
	public void infoPageShowsTheRouteAndLeadsToChronosAndBack() {
		RouteDetailActivity detail = open(12, "BackToList");
		assertEquals("Montée de l'Alpe d'Huez", text(detail, R.id.selected_title));
		assertEquals("Cyclisme sur route", text(detail, R.id.detail_sport));
		assertEquals("France, Isère", text(detail, R.id.detail_place));
		assertEquals("120 pts", text(detail, R.id.detail_challenge));
		assertEquals("13.8 Km", text(detail, R.id.detail_distance));
		assertEquals("1071 m", text(detail, R.id.detail_elevation));
		// difficultyOn counts the lit icons among the six after the label; route 12 lights five.
		assertEquals(5, difficultyOn(detail));

		// three sponsors: the first shows, next and previous go round
		ViewGroup sponsors = detail.findViewById(R.id.sponsors);
		// Sponsors load separately, and their loader hides once they are in.
		waitUntil(() -> detail.findViewById(R.id.sponsors_loader).getVisibility() == View.GONE);
		assertEquals("0", shownSponsor(sponsors));
		detail.findViewById(R.id.button_sponsor_right).performClick();
		assertEquals("1", shownSponsor(sponsors));
		detail.findViewById(R.id.button_sponsor_left).performClick();
		// From the second sponsor, two steps left go to the first and then wrap round to the last
		// of three.
		detail.findViewById(R.id.button_sponsor_left).performClick();
		assertEquals("2", shownSponsor(sponsors));

		detail.findViewById(R.id.button_chronos).performClick();
		assertEquals(ListChronoActivity.class, opened());
		detail.onBackPressed();
		// The screen was opened with BackToList, so back opens the region route list and finishes
		// the detail.
		assertEquals(ListRouteByRegionActivity.class, opened());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void pagesAreThoseTheRouteHasAndTheIndicatorFollows() {
		// 14: photos, bike map and one sponsor, without next or previous
		RouteDetailActivity full = open(14, null);
		assertEquals(4, pager(full).getAdapter().getCount());
		assertEquals(View.GONE, full.findViewById(R.id.button_sponsor_right).getVisibility());

		RouteDetailActivity bare = open(13, null);
		// Route 13 has only the info page, so page indicators two to four are hidden.
		assertEquals(1, pager(bare).getAdapter().getCount());
		for (int indicator : new int[] { R.id.false_page_indicator_2, R.id.false_page_indicator_3, R.id.false_page_indicator_4 }) {
			assertEquals(View.GONE, bare.findViewById(indicator).getVisibility());
		}

		// 17: the info page, then the bike map's, which lights the fourth indicator
		RouteDetailActivity bikeMap = open(17, null);
		assertEquals(2, pager(bikeMap).getAdapter().getCount());
		// Moving to the second page disables the first indicator, enables the fourth and records
		// DetailRoutePage1 in the session.
		pager(bikeMap).setCurrentItem(1);
		assertFalse(bikeMap.findViewById(R.id.false_page_indicator_1).isEnabled());
		assertTrue(bikeMap.findViewById(R.id.false_page_indicator_4).isEnabled());
		assertEquals(Session.RouteScreenState.DetailRoutePage1, Session.getRouteScreen());
	}

	@Test
	public void backGoesWhereTheDetailWasOpenedFromEvenWhenReopened() {
		// This first open stores the map as the back target. The second open passes no extra and
		// keeps that target.
		open(12, "BackToMap");
		// back from the chronos reopens the detail without saying where from
		open(12, null).onBackPressed();
		assertEquals(DalbeDexMapActivity.class, opened());
	}

	@Test
	public void withoutAnswerTheSpinnerStops() {
		Session.setRouteSelected(route(12));
		// With the stub down, the detail request fails, and the status spinner must still end up
		// hidden.
		server.stop();
		RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class).setup().get();
		waitUntil(() -> detail.findViewById(R.id.status).getVisibility() == View.GONE);
	}

	/** Opens the route's detail as the map or a list does, and waits for its info page. */
	private RouteDetailActivity open(long route, String backPage) {
		Session.setRouteSelected(route(route));
		Intent intent = new Intent(app, RouteDetailActivity.class).putExtra("BackPageParam", backPage);
		RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
		waitUntil(() -> detail.findViewById(R.id.detail_sport) != null);
		return detail;
	}

	private static ViewPager pager(Activity detail) {
		return detail.findViewById(R.id.viewpager);
	}

	private static String text(Activity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static int difficultyOn(Activity detail) {
		ViewGroup row = (ViewGroup) detail.findViewById(R.id.detail_difficulty_1).getParent();
		int on = 0;
		for (int i = 1; i <= 6; i++) { // after the label
			// A child adds one when its drawable was built from difficulty_on.
			on += shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.difficulty_on ? 1 : 0;
		}
		return on;
	}

	/** The sponsor images shown, by index (the loader comes first in the layout). */
	private static String shownSponsor(ViewGroup sponsors) {
		String shown = "";
		for (int i = 1; i < sponsors.getChildCount(); i++) {
			// The value recorded is the child position minus one, so a lone visible first sponsor
			// gives "0". Two visible sponsors would give a string such as "01", which the
			// assertions reject.
			shown += sponsors.getChildAt(i).getVisibility() == View.VISIBLE ? i - 1 : "";
		}
		return shown;
	}
}
