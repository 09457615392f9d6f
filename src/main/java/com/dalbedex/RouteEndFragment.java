/*
 * Shows the route's end photo with its name as one detail page, downloading the image
 * asynchronously. onCreateView starts a DownloadImageTask with this fragment as listener, and
 * ImageDownloaded then swaps the progress indicator for the image. It reads getPhoto_stop()
 * without null checks, relying on RouteDetailActivity adding this page only when that photo has a
 * non-empty image.
 */
package com.dalbedex;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbedex.image.DownloadImageListener;
import com.dalbedex.image.DownloadImageTask;
import com.dalbedex.service.parcours.Parcours;
import com.dalbedex.service.parcours.ParcoursService;

public class RouteEndFragment extends Fragment implements DownloadImageListener {

	/**
	 * Kept so ImageDownloaded can reach the layout after onCreateView has returned.
	 */
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		view = inflater.inflate(R.layout.route_detail_end, container, false);
		Parcours parcours = ParcoursService.getParcours(this.getActivity().getApplicationContext());
		((TextView)view.findViewById(R.id.ligne2_start_end_title_bar)).setText(parcours.getPhoto_stop().getName());
		
		DownloadImageTask task = new DownloadImageTask(this, (ImageView)view.findViewById(R.id.end_image));
		// The task gets the photo's image URL and the target ImageView, with this fragment as its
		// listener.
		task.execute(parcours.getPhoto_stop().getImg());

		Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OpenSans-CondBold.ttf");
	    ((TextView)view.findViewById(R.id.ligne1_start_end_title_bar)).setTypeface(font);
	    ((TextView)view.findViewById(R.id.ligne2_start_end_title_bar)).setTypeface(font);
	    
	    return view;
	}
	
	@Override
	public void ImageDownloaded(Bitmap result) {
		view.findViewById(R.id.route_detail_start_status_progresse).setVisibility(View.GONE);
		view.findViewById(R.id.end_image).setVisibility(View.VISIBLE);
	}
	
}
