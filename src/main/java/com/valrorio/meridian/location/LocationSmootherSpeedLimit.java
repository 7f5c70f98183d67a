/*
 * Smooths raw locations into one reused MeridianLocation that later calls keep changing, so the
 * smoothed point cannot jump faster than walking speed. The first location seeds the copy and
 * looks up its map's scale in units per meter. A new map is ignored once and adopted on the next
 * mismatch in a row. On the same map the point moves halfway toward the raw point, and less at
 * high implied speed.
 */
package com.valrorio.meridian.location;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

public class LocationSmootherSpeedLimit extends LocationSmoother
{
	private final ClientLocationData locationData;
	private final MeridianLocation smoothedLocation = new MeridianLocation();

	private int mismatchCount = 0;
	private double unitsPerMeter = 30;

	public LocationSmootherSpeedLimit(ClientLocationData clientLocationData) {
		super();
		locationData = clientLocationData;
	}

	/**
	 * Returns 0 for a null key or an unscaled map, which smooth treats as having no scale.
	 */
	private static double lookupUnitsPerMeter(ClientLocationData locationData, EditorKey mapKey) {
		if (mapKey == null) {
			return 0;
		}

		Double scale = locationData.getUnitsPerMeter().get(mapKey.getId());
		if (scale != null) {
			return scale;
		}

		return 0;
	}

	@Override
	MeridianLocation smooth(MeridianLocation rawLocation) {
		if (smoothedLocation.getMapKey() == null) {
			smoothedLocation.setMap(rawLocation.getMapKey());
			smoothedLocation.setPoint(rawLocation.getPoint());
			smoothedLocation.setAgeMillis(rawLocation.getAgeMillis());
			smoothedLocation.setProvider(rawLocation.getProvider());
			smoothedLocation.setAccuracy(rawLocation.getAccuracy());
			unitsPerMeter = lookupUnitsPerMeter(locationData, smoothedLocation.getMapKey());
			if (unitsPerMeter <= 0) {
				return rawLocation;
			} else {
				return smoothedLocation;
			}
		} else if (!rawLocation.getMapKey().equals(smoothedLocation.getMapKey())) {
			// One mismatch returns the stale location unchanged; a second in a row jumps to the
			// raw point and resets the count.
			if (++mismatchCount <= 1) {
				return smoothedLocation;
			} else {
				smoothedLocation.setMap(rawLocation.getMapKey());
				smoothedLocation.setPoint(rawLocation.getPoint());
				unitsPerMeter = lookupUnitsPerMeter(locationData, smoothedLocation.getMapKey());
				mismatchCount = 0;
			}
		} else {
			mismatchCount = 0;
			PointF smoothedPoint = smoothedLocation.getPoint();
			PointF rawPoint = rawLocation.getPoint();
			long ageDifference = smoothedLocation.getAgeMillis() - rawLocation.getAgeMillis();
			PointF delta = new PointF(rawPoint.x - smoothedPoint.x, rawPoint.y - smoothedPoint.y);
			double distance = delta.length();
			distance /= unitsPerMeter; // meters;
			double seconds = ageDifference / 1000.0;
			double speed = distance / seconds; // meters per second
			double walkingSpeed = 5.0; // meters per second
			double velocity = 1.0;
			// Without a scale the speed is unknown, and the point moves halfway.
			if (unitsPerMeter > 0 && speed >= walkingSpeed) {
				// Example: 300 units at 30 per meter over 1 s is 10 m/s, giving velocity 0.5,
				// halved to 0.25 of the delta.
				velocity = walkingSpeed / speed;
			}
			double weight = 0.5;
			velocity *= weight;

			smoothedPoint.x += delta.x * velocity;
			smoothedPoint.y += delta.y * velocity;
		}

		smoothedLocation.setAgeMillis(rawLocation.getAgeMillis());
		smoothedLocation.setProvider(rawLocation.getProvider());
		smoothedLocation.setAccuracy(rawLocation.getAccuracy());
		return smoothedLocation;
	}

}
