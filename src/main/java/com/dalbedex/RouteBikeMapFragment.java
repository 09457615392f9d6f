/*
 * Shows the selected route's bike map page in a WebView and, when the route has a map URL, a
 * "more" button that opens that URL in an external app. onCreateView builds the page from the
 * route id held by Session and the Parcours returned by ParcoursService. updateUrl later reloads
 * the same WebView, so it can only run once onCreateView has returned a view.
 */
package com.dalbedex;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dalbedex.service.parcours.Parcours;
import com.dalbedex.service.parcours.ParcoursService;

public class RouteBikeMapFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment inflates nothing and has no UI; every later lookup
		// assumes a view exists.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.route_detail_bikemap, container, false);
		
		
		// Gestion de la WebView
	    final WebView wv = (WebView) view.findViewById(R.id.webview);
	    // We enable JS
	    wv.getSettings().setJavaScriptEnabled(true);
	    // The client keeps link navigation inside this WebView instead of handing it to another
	    // app.
	    wv.setWebViewClient(new SwAWebClient());   
	    // The selected route's id is appended to the page path, so a route with id 42 loads the
	    // path ending in "/bikemap_route/42".
	    wv.loadUrl("http://www.sample-host.example/bikemap_route/"+Session.getRouteSelected().getId());

	    // On gére le bouton More
	    Parcours parcours = ParcoursService.getParcours(this.getActivity().getApplicationContext());
	    // A null map URL, or one that is empty after trimming (for example "  "), hides the button
	    // instead of wiring it.
	    if( parcours.getMap_url()==null || "".equals(parcours.getMap_url().trim()) ) {
	    	view.findViewById(R.id.button_more).setVisibility(View.GONE);
	    } else {
	    	Button button = (Button)view.findViewById(R.id.button_more);
			button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						// The Parcours is read again at click time, so the URL opened is whatever
						// ParcoursService holds then; any exception, such as no app handling the
						// intent, is printed and swallowed.
						Parcours parcours = ParcoursService.getParcours(RouteBikeMapFragment.this.getActivity().getApplicationContext());
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parcours.getMap_url()));
						 startActivity(browserIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	    	});
	    }
	    
	    // font on the button
	    Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OpenSans-CondBold.ttf");
	    
	    // The button is looked up again here, so it gets the font even when it was hidden above.
	    Button button_more= (Button)view.findViewById(R.id.button_more);
	    button_more.setTypeface(font);
	    
	    return view;
	}

	/**
	 * Relies on getView(), which is only non-null after onCreateView returned a view.
	 */
	public void updateUrl(String url) { 
		// Gestion de la WebView
	    final WebView wv = (WebView) this.getView().findViewById(R.id.webview);
	    // We enable JS
	    wv.getSettings().setJavaScriptEnabled(true);
	    wv.loadUrl(url);
	}

	/**
	 * Returning false makes every link load inside the WebView rather than opening an external
	 * browser.
	 */
	private class SwAWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside the WebView
			return false;
		}
	}
}
