/*
 * Stand-in for the Google Maps SDK's CameraPosition (com.google.android.gms.maps.model), which
 * needs Google Play services: where the camera looks and how close.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        // Unchecked here, while the SDK rejects a null target.
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
