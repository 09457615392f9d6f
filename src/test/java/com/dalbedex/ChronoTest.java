/*
 * Checks the chrono list screen against route times served by the stub. It covers the ranking, the
 * names, the formatted times, the colour that marks the signed-in runner's own time and the link
 * to more results. It also checks that a single no-result row appears when a route has no time or
 * the server is down. open selects a route in the session, builds the screen and waits until its
 * list turns visible, which marks the end of loading.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.service.AuthenticateService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChronoTest extends AppTestCase {

	/**
	 * Text colour of the signed-in runner's own name; the other rows must not use it.
	 */
	private static final int GREEN = Color.rgb(129, 159, 69);

	@Test
	public void timesAreRankedWithTheRunnersOwnHighlighted() {
		AuthenticateService.SaveAuthenticateUser(app, AuthenticateService.authenticate("jean.martin@example.org", "ventoux"));
		ListChronoActivity chronos = open(12);
		ListView list = chronos.findViewById(R.id.list);
		assertEquals(Arrays.asList("1.", "2.", "3."), rows(list, R.id.txtInfoNumber));
		assertEquals(Arrays.asList("LucP", "MarieD", "JeanM"), rows(list, R.id.txtInfoName));
		assertEquals(Arrays.asList("00h 54' 05\"", "00h 58' 12\"", "01h 05' 40\""), rows(list, R.id.txtInfoTime));
		assertNotEquals(GREEN, nameColour(list, 0));
		assertNotEquals(GREEN, nameColour(list, 1));
		assertEquals(GREEN, nameColour(list, 2));

		chronos.findViewById(R.id.more_result).performClick();
		Intent more = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// The link is the server base URL from the system property, followed by results and the
		// route id, so route 12 gives results/12.
		assertEquals(server.url() + "results/12", more.getDataString());
	}

	@Test
	public void noTimeOrNoAnswerShowsTheNoResultRow() {
		List<String> noResult = Collections.singletonList(app.getString(R.string.list_chrono_no_result));
		ListChronoActivity none = open(13);
		assertEquals(noResult, rows(none.findViewById(R.id.list), R.id.txtInfoWindowTitle));
		assertEquals(View.GONE, none.findViewById(R.id.more_result).getVisibility());

		// without an answer, route 12's times are not shown for route 14
		open(12);
		// Stopping the stub makes the request for route 14 fail.
		server.stop();
		assertEquals(noResult, rows(open(14).findViewById(R.id.list), R.id.txtInfoWindowTitle));
	}

	private ListChronoActivity open(long route) {
		Session.setRouteSelected(route(route));
		ListChronoActivity chronos = Robolectric.buildActivity(ListChronoActivity.class).setup().get();
		waitUntil(() -> chronos.findViewById(R.id.list).getVisibility() == View.VISIBLE);
		return chronos;
	}

	private static int nameColour(ListView list, int row) {
		// getView with a null convertView inflates a fresh row, so the colour read is the one the
		// adapter sets for that position.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txtInfoName)).getCurrentTextColor();
	}
}
