/*
 * Stand-in for the Google Maps SDK's GoogleMapOptions (com.google.android.gms.maps), which needs
 * Google Play services: the camera a new map starts with.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    private CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
