/*
 * Stand-in for the Google Maps SDK's RuntimeRemoteException (com.google.android.gms.maps.model),
 * which needs Google Play services: a RemoteException from the map service, unchecked.
 */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
