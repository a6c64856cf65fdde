package com.norvario.core.transactions;

/**
 * Receives location fixes from LocationCoordinator, or the news that none could be had.
 */
public interface LocationUpdateDelegate {
    void onLocationChanged(double lat, double lon);

    void onLocationNotFound();
}
