/*
 * Stand-in for the Google Maps SDK's Projection (com.google.android.gms.maps), which needs Google
 * Play services: the area a camera shows on a view of a given size, in Web Mercator (the world is
 * 256 dp wide at zoom 0 and doubles with each zoom level).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * Tilt and bearing are ignored, so the region is always an axis-aligned box. The SDK's visible
     * region is a quadrilateral when the camera is tilted or rotated.
     */
    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom);
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(camera.target.latitude))));
        double x = (camera.target.longitude + 180) / 360 * world;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double west = -180;
        double east = 179.999999;
        if (widthDp < world) {
            west = (x - widthDp / 2) / world * 360 - 180;
            east = (x + widthDp / 2) / world * 360 - 180;
        }
        LatLng southwest = new LatLng(latitude(y + heightDp / 2, world), west);
        LatLng northeast = new LatLng(latitude(y - heightDp / 2, world), east);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitude(double y, double world) {
        double clamped = Math.max(0, Math.min(world, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped / world))));
    }
}
