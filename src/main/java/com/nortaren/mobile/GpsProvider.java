/*
 * Requests location fixes and, on the first fix after each request, opens a map view built from
 * the configured map server format string. start() keeps listening after that fix, while
 * requestOnce() stops updates once the map is opened. request() clears the stored intent so the
 * next fix opens the map again, and stop() removes the listener and clears started.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class GpsProvider implements LocationListener {
	
	private Activity activity;
	private LocationManager locationManager;
	private Criteria criteria;
	private Location location;
	private Intent intent;
	/**
	 * When true, onLocationChanged calls stop() right after opening the map.
	 */
	private boolean once;
	private boolean started;

	public GpsProvider(Activity activity) {
		this.activity = activity;
		criteria = new Criteria();
		criteria.setAltitudeRequired(false); // Estraggo solo latitudine e longitudine
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		criteria.setBearingRequired(false);
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public Location getLocation() {
		return location;
	}
	
	/**
	 * enabledOnly is true, so only providers that match the criteria and are currently enabled
	 * count.
	 */
	public boolean isGpsActive() {
		// True solo se attivo (false se dormiente)
		List<String> list = locationManager.getProviders(criteria, true);
		return !list.isEmpty();
	}
	
	public void start() {
		request(false);
	}
	
	public void stop() {
		locationManager.removeUpdates(this);
		started = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first fix of each request builds and starts the map intent; request() resets it.
		if (location != null && intent == null && activity != null) {
			// The format string gets four numbers in order: device latitude, device longitude,
			// then configured latitude and longitude.
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(String.format(Toolkit.getConfiguration().getMapServer(), location
							.getLatitude(), location.getLongitude(),
							Toolkit.getConfiguration().getLatitude(), Toolkit.getConfiguration()
									.getLongitude())));
			activity.startActivity(intent);
			if (once)
				stop();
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

	public boolean isStarted() {
		return started;
	}

	public void requestOnce() {
		request(true);
	}

	private void request(boolean once) {
		this.once = once;
		intent = null;
		started = true;
		// The best enabled provider for the criteria, with a minimum time of 300000 ms (five
		// minutes) and a minimum distance of 0.
		locationManager.requestLocationUpdates(locationManager
				.getBestProvider(criteria, true), 300000, 0, this);
	}
	
	
}
