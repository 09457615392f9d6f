// Stand-in for the Google Maps API (no rendering).
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what is put on the map and where the camera is, without drawing anything.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 0;
	private boolean myLocationEnabled = false;
	private LocationSource locationSource;
	private LocationSource activeLocationSource;
	private Location myLocation;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	GoogleMap() {
	}

	public void setMapType(int type) {
		// No map is drawn, so the type changes nothing.
	}

	/**
	 * This stub checks no permission, while the real GoogleMap throws SecurityException here when
	 * location permission is not granted.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			activateLocationSource();
		} else {
			deactivateLocationSource();
		}
	}

	public void setLocationSource(LocationSource source) {
		deactivateLocationSource();
		locationSource = source;
		if (myLocationEnabled) {
			activateLocationSource();
		}
	}

	private void activateLocationSource() {
		if (locationSource != null && activeLocationSource == null) {
			activeLocationSource = locationSource;
			activeLocationSource.activate(myLocationListener);
		}
	}

	private void deactivateLocationSource() {
		if (activeLocationSource != null) {
			activeLocationSource.deactivate();
			activeLocationSource = null;
		}
	}

	/**
	 * The last location the location source gave to the map, or null.
	 */
	public Location getMyLocation() {
		return myLocation;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		if (update.zoom != null) {
			cameraZoom = update.zoom;
		}
	}

	/**
	 * The camera moves at once, while the real animateCamera moves it over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/**
	 * The visible region is centred on the camera target and spans 360/2^zoom degrees of
	 * longitude and half that of latitude.
	 */
	public Projection getProjection() {
		double lngSpan = 360 / Math.pow(2, cameraZoom);
		double latSpan = lngSpan / 2;
		LatLng southwest = new LatLng(cameraTarget.latitude - latSpan / 2,
				cameraTarget.longitude - lngSpan / 2);
		LatLng northeast = new LatLng(cameraTarget.latitude + latSpan / 2,
				cameraTarget.longitude + lngSpan / 2);
		return new Projection(new VisibleRegion(new LatLngBounds(southwest,
				northeast)));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	/**
	 * This stub returns nothing, while the real addPolyline returns a Polyline.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {

		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
