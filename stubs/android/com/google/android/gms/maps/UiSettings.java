/*
 * Stand-in for the Google Maps SDK's UiSettings (com.google.android.gms.maps), which needs Google
 * Play services: keeps the map's control settings.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
