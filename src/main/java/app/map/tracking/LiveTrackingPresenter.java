package app.map.tracking;

/**
 * The map screen's presenter as MapFragment holds it. LiveTrackingPresenterImpl is the one
 * implementation, and the click handlers cast to it.
 */
public interface LiveTrackingPresenter extends TrackingView {
}
