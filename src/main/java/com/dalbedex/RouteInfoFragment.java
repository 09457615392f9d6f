/*
 * Fills the first detail page with the route facts from ParcoursService's Parcours: sport, place,
 * points, distance, elevation, a six-step difficulty scale and a sponsor carousel. One hidden
 * ImageView per sponsor is added and its logo downloaded; ImageDownloaded counts finished
 * downloads and, once all have reported, hides the loader and shows the first logo. Next and
 * previous buttons cycle currentSponsor, displayImageNumber shows only that logo, and clicking the
 * sponsor area opens the current sponsor's URL.
 */
package com.dalbedex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbedex.image.DownloadImageListener;
import com.dalbedex.image.DownloadImageTask;
import com.dalbedex.service.parcours.Parcours;
import com.dalbedex.service.parcours.ParcoursService;
import com.dalbedex.service.parcours.Sponsor;

import java.util.ArrayList;
import java.util.List;

public class RouteInfoFragment extends Fragment implements DownloadImageListener {

	/**
	 * Fragment.instantiate in RouteDetailActivity needs this public no-argument constructor.
	 */
	public RouteInfoFragment() {
	}
		
	TextView mRouteSport;  
	TextView mRoutePlace;  
	TextView mRouteChallenge;  
	TextView mRouteDistance;  

	ImageView mDifficulty1;
	ImageView mDifficulty2;
	ImageView mDifficulty3;
	ImageView mDifficulty4;
	ImageView mDifficulty5;
	ImageView mDifficulty6;

	TextView mRouteElevation;
	/**
	 * Progress view hidden once every sponsor download has reported.
	 */
	View SponsorsLoader;
	
	LinearLayout ListSponsors;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.route_detail_info, container, false);
	    Parcours parcours = ParcoursService.getParcours(this.getActivity().getApplicationContext());


	    mRouteSport = (TextView)view.findViewById(R.id.detail_sport);
	    mRoutePlace = (TextView)view.findViewById(R.id.detail_place);
	    mRouteChallenge = (TextView)view.findViewById(R.id.detail_challenge);
	    mRouteDistance = (TextView)view.findViewById(R.id.detail_distance);
	    mRouteElevation = (TextView)view.findViewById(R.id.detail_elevation);
 	    
	    mDifficulty1 = (ImageView)view.findViewById(R.id.detail_difficulty_1);
	    mDifficulty2 = (ImageView)view.findViewById(R.id.detail_difficulty_2);
	    mDifficulty3 = (ImageView)view.findViewById(R.id.detail_difficulty_3);
	    mDifficulty4 = (ImageView)view.findViewById(R.id.detail_difficulty_4);
	    mDifficulty5 = (ImageView)view.findViewById(R.id.detail_difficulty_5);
	    mDifficulty6 = (ImageView)view.findViewById(R.id.detail_difficulty_6);
	    
	    SponsorsLoader = view.findViewById(R.id.sponsors_loader);
	    
	    // Sport
	    mRouteSport.setText(parcours.getSport());
	    
	    // Place
	    mRoutePlace.setText(parcours.getCountry()+", "+parcours.getRegion());
	    
	    // points_value
	    mRouteChallenge.setText(parcours.getPoints()+" pts");
	    
	    // km
	    mRouteDistance.setText(parcours.getDistance()+" Km");
	    
	    // elevation
	    mRouteElevation.setText(parcours.getHeight()+" m");
	    
	    // difficulty
	    if( parcours.getDifficulty()>=1 ) mDifficulty1.setImageResource(R.drawable.difficulty_on);
	    // Together with the line above, each of the six marks turns on when the difficulty reaches
	    // its rank: difficulty 3 lights marks 1 to 3 and leaves 4 to 6 as laid out; 0 or less
	    // lights none, 6 or more lights all.
	    if( parcours.getDifficulty()>=2 ) mDifficulty2.setImageResource(R.drawable.difficulty_on);
	    if( parcours.getDifficulty()>=3 ) mDifficulty3.setImageResource(R.drawable.difficulty_on);
	    if( parcours.getDifficulty()>=4 ) mDifficulty4.setImageResource(R.drawable.difficulty_on);
	    if( parcours.getDifficulty()>=5 ) mDifficulty5.setImageResource(R.drawable.difficulty_on);
	    if( parcours.getDifficulty()>=6 ) mDifficulty6.setImageResource(R.drawable.difficulty_on);
	    
	    // sponsors
	    nbLoaded = 0;
	    // The counters and sponsorImages live on the fragment instance, so they are reset here for
	    // a second onCreateView on the same instance to start from zero.
	    ListSponsors = (LinearLayout)view.findViewById(R.id.sponsors);
        sponsorImages.clear();
        // A null or empty sponsor list skips the whole carousel, leaving the sponsor area as laid
        // out.
        if( parcours.getSponsors()!=null && parcours.getSponsors().size()>0 ) {
            nbSponsor = parcours.getSponsors().size();
    	    for( Sponsor sponsor : parcours.getSponsors() ) {
    		    ImageView imageView = new ImageView(this.getActivity());
    	        LinearLayout.LayoutParams lp = 
    	                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	        lp.setMargins(4, 4, 4, 4);
    		    imageView.setLayoutParams(lp);
    		    
    	        // Every logo starts hidden so none appears until all downloads have reported.
    	        imageView.setVisibility(View.GONE);
    		    sponsorImages.add(imageView);
    		    ListSponsors.addView(imageView);
    			
    		    // On lance le téléchargement de l'image
    			DownloadImageTask task = new DownloadImageTask(this, imageView, 128, 128);
    			// Each finished download reports back through ImageDownloaded on this fragment.
    			task.execute(sponsor.getImg());
	    	}
	    	currentSponsor = 0;

    	    LinearLayout buton = (LinearLayout)view.findViewById(R.id.sponsors);
    	    buton.setVisibility(View.VISIBLE);
    	    buton.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View view) {
                	Parcours parcours = ParcoursService.getParcours(RouteInfoFragment.this.getActivity().getApplicationContext());
                	// The sponsor is read by currentSponsor at click time, so the URL matches the
                	// logo on screen.
                	Sponsor sponsor = parcours.getSponsors().get(currentSponsor);
                	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor.getUrl()));
                    startActivity(browserIntent);
    			}
    		});

            // Arrows only appear when there is more than one sponsor to cycle through.
            if( nbSponsor>1 ) {
        	    Button next = (Button)view.findViewById(R.id.button_sponsor_right);
        	    next.setVisibility(View.VISIBLE);
        	    next.setOnClickListener(new View.OnClickListener(){
        			@Override
        			public void onClick(View view) {
        			    currentSponsor++;
        			    // Wraps forward: with 3 sponsors, index 2 becomes 3 and resets to 0.
        			    if( currentSponsor>=nbSponsor ) currentSponsor = 0;
        			    displayImageNumber(currentSponsor);
        			}
        		});
    	    
        	    Button previous = (Button)view.findViewById(R.id.button_sponsor_left);
        	    previous.setVisibility(View.VISIBLE);
        	    previous.setOnClickListener(new View.OnClickListener(){
        			@Override
        			public void onClick(View view) {
        			    currentSponsor--;
        			    // Wraps backward: with 3 sponsors, index 0 becomes -1 and resets to 2.
        			    if( currentSponsor<0 ) currentSponsor = nbSponsor-1;
        			    displayImageNumber(currentSponsor);
        			}
        		});
            }
    	}
	    
	    Button chronoButton = (Button)view.findViewById(R.id.button_chronos);
	    chronoButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the chrono list activity.
				startActivity(new Intent(RouteInfoFragment.this.getActivity().getBaseContext(),ListChronoActivity.class));				
			}
    	});

	    // Get the font 
		Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OpenSans-CondBold.ttf");
		
		chronoButton.setTypeface(font);
	    
		((TextView)view.findViewById(R.id.route_detail_sport)).setTypeface(font);
	    mRouteSport.setTypeface(font);

	    ((TextView)view.findViewById(R.id.route_detail_place)).setTypeface(font);
	    mRoutePlace.setTypeface(font);

	    ((TextView)view.findViewById(R.id.route_detail_challenge)).setTypeface(font);
	    mRouteChallenge.setTypeface(font);

	    ((TextView)view.findViewById(R.id.route_detail_distance)).setTypeface(font);
	    mRouteDistance.setTypeface(font);

	    ((TextView)view.findViewById(R.id.route_detail_elevation)).setTypeface(font);
	    mRouteElevation.setTypeface(font);
	    
	    ((TextView)view.findViewById(R.id.route_detail_difficulty)).setTypeface(font);
	    
	    return view;
	}
	
	/**
	 * Same order as parcours.getSponsors(), so currentSponsor indexes both lists alike.
	 */
	List<ImageView> sponsorImages = new ArrayList<ImageView>();
	int currentSponsor = 0;
	int nbSponsor = 0;
	/**
	 * Number of sponsor downloads that have reported back.
	 */
	int nbLoaded = 0;
	
	/**
	 * Hides every logo, then shows the one at number, which must be between 0 and the sponsor
	 * count minus one.
	 */
	public void displayImageNumber(int number) {
	    for( ImageView view : sponsorImages ) {
	        view.setVisibility(View.GONE);
	    }
	    sponsorImages.get(number).setVisibility(View.VISIBLE);
	}
    
	@Override
	public void ImageDownloaded(Bitmap result) {
	    nbLoaded++;
	    // Equality means this fires once, on the last report: with 3 sponsors, the third callback
	    // hides the loader and shows logo 0.
	    if( nbLoaded==nbSponsor ) {
	        SponsorsLoader.setVisibility(View.GONE);
	        ImageView image = sponsorImages.get(0);
	        image.setVisibility(View.VISIBLE);
	    }
    }
}
