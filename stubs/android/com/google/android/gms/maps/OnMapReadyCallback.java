/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback (com.google.android.gms.maps), which needs
 * Google Play services: hears of the map once SupportMapFragment has made it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
