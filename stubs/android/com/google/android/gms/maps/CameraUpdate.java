/*
 * Stand-in for the Google Maps SDK's CameraUpdate (com.google.android.gms.maps), which needs Google
 * Play services: a move of the camera to a target and zoom, or by a zoom step.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /**
     * These bounds are fixed here. The SDK clamps to the map's own minimum and maximum zoom
     * levels, which vary.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition camera) {
        float newZoom = zoom != null ? zoom : camera.zoom + zoomBy;
        return new CameraPosition(target != null ? target : camera.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)), camera.tilt, camera.bearing);
    }
}
