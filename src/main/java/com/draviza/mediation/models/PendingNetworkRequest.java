package com.draviza.mediation.models;

import com.draviza.mediation.constants.PlaceholderName;

/**
 * The one request an adapter parks while its network is not ready.
 */
public class PendingNetworkRequest
{
    /**
     * One slot: a request parked later replaces the earlier one.
     */
    public boolean isPending = false;
    public PlaceholderName placeholderName;
}
