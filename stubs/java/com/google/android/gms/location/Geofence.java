// Stand-in for Google Play services location (com.google.android.gms.location), for runs under Robolectric.
package com.google.android.gms.location;

/**
 * A circular region identified by a request id. Instances are made by {@link Builder}.
 */
public final class Geofence {

	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final long NEVER_EXPIRE = -1L;

	private final String requestId;
	private final int transitionTypes;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final long expirationDuration;

	private Geofence(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expirationDuration) {
		this.requestId = requestId;
		this.transitionTypes = transitionTypes;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDuration = expirationDuration;
	}

	/** A geofence known only by its id, for events about geofences no longer registered. */
	static Geofence forId(String requestId) {
		return new Geofence(requestId, 0, 0, 0, 0, NEVER_EXPIRE);
	}

	public String getRequestId() {
		return requestId;
	}

	int getTransitionTypes() {
		return transitionTypes;
	}

	long getExpirationDuration() {
		return expirationDuration;
	}

	@Override
	public String toString() {
		return "Geofence[" + requestId + " transitions=" + transitionTypes + " center=" + latitude + "," + longitude
				+ " radius=" + radius + " expiration=" + expirationDuration + "]";
	}

	public static final class Builder {
		private String requestId;
		private int transitionTypes;
		private boolean hasRegion;
		private double latitude;
		private double longitude;
		private float radius;
		private long expirationDuration = NEVER_EXPIRE;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			this.hasRegion = true;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			this.expirationDuration = durationMillis;
			return this;
		}

		/**
		 * @throws IllegalArgumentException without a request id, transition types or region
		 */
		public Geofence build() {
			if (requestId == null) {
				throw new IllegalArgumentException("Request id not set");
			}
			if (transitionTypes == 0) {
				throw new IllegalArgumentException("Transition types not set");
			}
			if (!hasRegion) {
				throw new IllegalArgumentException("Region not set");
			}
			return new Geofence(requestId, transitionTypes, latitude, longitude, radius, expirationDuration);
		}
	}
}
