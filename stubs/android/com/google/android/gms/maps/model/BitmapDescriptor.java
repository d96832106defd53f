/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor (com.google.android.gms.maps.model), which
 * needs Google Play services: a marker image, as a bitmap or a drawable resource.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
