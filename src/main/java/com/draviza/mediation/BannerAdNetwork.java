/*
 * Extends the shared ad-network base with the banner size and view of a deferred request, and
 * replays that request through loadBanner when the inherited pending flag is set.
 */
package com.draviza.mediation;

import com.draviza.mediation.CALogManager.LogType;
import com.draviza.mediation.bannerads.CAMediatedBannerView;
import com.draviza.mediation.constants.BannerSize;
import com.draviza.mediation.models.PendingNetworkRequest;

public abstract class BannerAdNetwork extends AdNetwork
{
    protected BannerSize pendingBannerSize;
    protected CAMediatedBannerView pendingMediatedBannerView;

    protected void loadRecentBanner()
    {
        if(pendingRequest.isPending)
        {
            // Cleared before the replay so the stored request runs only once.
            pendingRequest.isPending = false;

            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "loadRecentBanner", "Loading recent request for ", networkName+"");
            loadBanner(pendingActivity, pendingMediatedBannerView, pendingBannerSize );
        }
    }
}
