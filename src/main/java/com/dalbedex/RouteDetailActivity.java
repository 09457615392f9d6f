/*
 * Shows the route selected in Session as a swipeable set of detail pages. onCreate sets the title
 * and starts RouteDetailTask, which refreshes the route's Parcours through ParcoursService off the
 * UI thread. Only when that returns a Parcours does initialisePaging build the pages, choose which
 * optional ones appear from the fetched data and wire the bottom buttons. The pager position is
 * mirrored into Session's route screen state, and Session.RouteDetailActivityBackPage decides
 * which activity back navigation opens.
 */
package com.dalbedex;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dalbedex.Session.RouteScreenState;
import com.dalbedex.service.parcours.Parcours;
import com.dalbedex.service.parcours.ParcoursService;
import com.dalbedex.service.routeforlist.RouteForList;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RouteDetailActivity extends FragmentActivity {
	private RoutePagerAdapter mPagerAdapter;
	/**
	 * Holds the running fetch and is reset to null when it completes or is cancelled.
	 */
	private RouteDetailTask mRouteTask = null;
	ViewPager pager;
	Parcours parcours;
	TextView mSelectedTitle;

	/**
	 * Intent extra key whose value is expected to be BackToMap or BackToList.
	 */
	public static final String BackPageParam = "BackPageParam";
	public static final String BackToMap = "BackToMap";
	public static final String BackToList = "BackToList";
	
	
	/////////////////////////////////////////////////////////////////////
	//
	//                     Gestion des écrans 
	//
	/////////////////////////////////////////////////////////////////////
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// On commence par le premier écran
		Session.setRouteScreen(RouteScreenState.DetailRoutePage0);		
		
		// On regarde si l'on nous a préciser une nouvelle page où aller au moment du back
		Intent myIntent = this.getIntent();
		// Session is only overwritten when the extra is present, so a launch without it keeps the
		// back target stored by an earlier launch.
		if( myIntent.getStringExtra(BackPageParam)!=null ) {
			Session.RouteDetailActivityBackPage = myIntent.getStringExtra(BackPageParam);
		}

		
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		
		super.setContentView(R.layout.activity_route_detail);

		// Initialisation of Title  
		RouteForList routeSelected = Session.getRouteSelected();
		mSelectedTitle = (TextView)findViewById(R.id.selected_title);
	    mSelectedTitle.setText(routeSelected.getName());

		// On récupère les données du parcours en ligne (async)
		mRouteTask = new RouteDetailTask();
		// The task's Boolean result decides whether the pages are built.
		mRouteTask.execute((Void) null);
		
	    // Get the font 
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-CondBold.ttf");
	    mSelectedTitle.setTypeface(font);
	}

	/**
	 * Filled in the same order as the fragment list, so a pager position indexes directly into it;
	 * a route with only a bike map gives [indicator 1, indicator 4].
	 */
	List<View> usedPageIndicators = new ArrayList<View>();
	
	@Override
	public void onBackPressed() {
		// An unset or unknown back target falls back to the map screen, like BackToMap.
		if( BackToMap.equals(Session.RouteDetailActivityBackPage) ) {
			startActivity(new Intent(getBaseContext(), DalbeDexMapActivity.class));
		} else if( BackToList.equals(Session.RouteDetailActivityBackPage) ) {
			startActivity(new Intent(getBaseContext(), ListRouteByRegionActivity.class));
		} else {
			startActivity(new Intent(getBaseContext(), DalbeDexMapActivity.class));
		}
		// Finishing removes this screen so going back does not return to it.
		finish();	
	}
	
	/**
	 * The info page is always first; the start photo, end photo and bike map pages follow in that
	 * fixed order only when the Parcours supports them, and each added page makes its indicator
	 * visible and appends it to usedPageIndicators.
	 */
	private void initialisePaging() {
		try {
			Parcours parcours = ParcoursService.getParcours(this.getApplicationContext());
		 
			List<Fragment> fragments = new Vector<Fragment>();
			fragments.add(Fragment.instantiate(this, RouteInfoFragment.class.getName()));
			findViewById(R.id.false_page_indicator_1).setVisibility(View.VISIBLE);
			findViewById(R.id.false_page_indicator_1).setEnabled(true);
			usedPageIndicators.add(findViewById(R.id.false_page_indicator_1));
			// Null and empty image checks here are what let RouteStartFragment read
			// getPhoto_start() without checking.
			if( parcours.getPhoto_start()!=null && parcours.getPhoto_start().getImg()!=null && !"".equals(parcours.getPhoto_start().getImg()) ) {
				fragments.add(Fragment.instantiate(this, RouteStartFragment.class.getName()));
				findViewById(R.id.false_page_indicator_2).setVisibility(View.VISIBLE);
				findViewById(R.id.false_page_indicator_2).setEnabled(false);
				usedPageIndicators.add(findViewById(R.id.false_page_indicator_2));
			}
			if( parcours.getPhoto_stop()!=null && parcours.getPhoto_stop().getImg()!=null && !"".equals(parcours.getPhoto_stop().getImg()) ) {
				fragments.add(Fragment.instantiate(this, RouteEndFragment.class.getName()));
				findViewById(R.id.false_page_indicator_3).setVisibility(View.VISIBLE);
				findViewById(R.id.false_page_indicator_3).setEnabled(false);
				usedPageIndicators.add(findViewById(R.id.false_page_indicator_3));
			}
			// Any positive has_bikemap value adds the bike map page.
			if( parcours.getHas_bikemap()>0 ) {
				fragments.add(Fragment.instantiate(this, RouteBikeMapFragment.class.getName()));
				findViewById(R.id.false_page_indicator_4).setVisibility(View.VISIBLE);
				findViewById(R.id.false_page_indicator_4).setEnabled(false);
				usedPageIndicators.add(findViewById(R.id.false_page_indicator_4));
			}
		
			mPagerAdapter = new RoutePagerAdapter(super.getSupportFragmentManager(), fragments);

			pager = (ViewPager) super.findViewById(R.id.viewpager);
            pager.setAdapter(this.mPagerAdapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			    public void onPageScrollStateChanged(int arg0) {}
			    public void onPageScrolled(int arg0, float arg1, int arg2) {}
			    // All four indicators are disabled, then the one stored at the page's position is
			    // enabled; with no start photo, position 1 is the end page and lights indicator 3.
			    public void onPageSelected(int page) {
			    	RouteDetailActivity.this.findViewById(R.id.false_page_indicator_1).setEnabled(false);
			    	RouteDetailActivity.this.findViewById(R.id.false_page_indicator_2).setEnabled(false);
			    	RouteDetailActivity.this.findViewById(R.id.false_page_indicator_3).setEnabled(false);
			    	RouteDetailActivity.this.findViewById(R.id.false_page_indicator_4).setEnabled(false);
			    	
			    	RouteDetailActivity.this.usedPageIndicators.get(page).setEnabled(true);
					
					// Session stores the pager position, not the kind of page, so position 1 means
					// whichever fragment sits second.
					Session.setRouteScreen(pageToScreen(RouteDetailActivity.this.pager.getCurrentItem()));
			    }
			});
			// Restores the position held in Session; screenToPage throws on a state it does not
			// know, which the catch below prints.
			pager.setCurrentItem(screenToPage(Session.getRouteScreen()));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		
		// These listeners are only set once the fetch succeeds, so before that, or after a
		// failure, the buttons do nothing.
		findViewById(R.id.button_profil).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getBaseContext(), Session.getUserActivityClass()));
			}
		});
		findViewById(R.id.button_course).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getBaseContext(), RunActivity.class));
			}
		});
		findViewById(R.id.button_parcours).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});	    
	}

	
	/**
	 * Valid positions are 0 to 3, matching the four possible pages; anything else throws.
	 */
	private static RouteScreenState pageToScreen(int page) {
		if( page==0 ) {
			return RouteScreenState.DetailRoutePage0;
		} else if( page==1 ) {
			return RouteScreenState.DetailRoutePage1;
		} else if( page==2 ) {
			return RouteScreenState.DetailRoutePage2;
		} else if( page==3 ) {
			return RouteScreenState.DetailRoutePage3;
		} else {
			throw new RuntimeException("Erreur dans le code : page n'existe pas ["+page+"]");
		}
	}

	
	/**
	 * Inverse of pageToScreen; null or any other state throws.
	 */
	private static int screenToPage(RouteScreenState page) {
		if( page==RouteScreenState.DetailRoutePage0 ) {
			return 0;
		} else if( page==RouteScreenState.DetailRoutePage1 ) {
			return 1;
		} else if( page==RouteScreenState.DetailRoutePage2 ) {
			return 2;
		} else if( page==RouteScreenState.DetailRoutePage3 ) {
			return 3;
		} else {
			throw new RuntimeException("Erreur dans le code : page n'existe pas ["+page+"]");
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////
	//
	//              Affichage du menu et de la barre de menu
	//
	/////////////////////////////////////////////////////////////////////

	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so the menu stays empty.
		return true;
  	}	
	
	/////////////////////////////////////////////////////////////////////
	//
	//                 Gestion de l'asynctask
	//
	/////////////////////////////////////////////////////////////////////

	/**
	 * Fetches the selected route's details in the background.
	 */
	public class RouteDetailTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Success means updateParcours returned a non-null Parcours for the selected route id.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
	    	Parcours parcours = ParcoursService
	    			.updateParcours(getApplicationContext(), Session.getRouteSelected().getId());
			if( parcours==null ) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mRouteTask = null;
			if (success) {
				initialisePaging();
			}
			// The spinner is hidden and the pager shown even on failure, leaving an empty pager.
			showProgress(false);
		}

		@Override
		protected void onCancelled() {
			mRouteTask = null;
			// Cancellation also drops the spinner and shows the pager, without building pages.
			showProgress(false);
		}
	}
	
	/**
	 * Hides the progress UI and shows the pager.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
			// The show argument is not read; each call hides the status spinner and shows the
			// pager.
			View mStatusView = findViewById(R.id.status);
			View mView = findViewById(R.id.viewpager);

			// Hide the status spinner
			mStatusView.setVisibility(View.GONE);
			// Show the layout
			mView.setVisibility(View.VISIBLE);
	}

	/////////////////////////////////////////////////////////////////////
	//
	//                     Classe Pager Adapter
	//
	/////////////////////////////////////////////////////////////////////

	/**
	 * FragmentPagerAdapter
	 */
	public class RoutePagerAdapter extends FragmentPagerAdapter {
		/**
		 * The prebuilt fragment instances; getItem returns them by position instead of creating
		 * new ones.
		 */
		private List<Fragment> fragments;

		public RoutePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

}
