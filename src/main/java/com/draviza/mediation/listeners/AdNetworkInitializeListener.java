package com.draviza.mediation.listeners;

/**
 * Told the result of a network's shared start.
 */
public interface AdNetworkInitializeListener
{
    /**
     * CAAdmob calls it once per initialize call that waited, with the shared result.
     */
    void onAdNetworkInitialized(boolean result);
}
