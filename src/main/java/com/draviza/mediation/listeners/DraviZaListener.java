/*
 * Implemented by the app to hear ad events. DraviZa calls each method only after logging the
 * event, and only while this listener is set.
 */
package com.draviza.mediation.listeners;

import com.draviza.mediation.constants.AdFormat;
import com.draviza.mediation.constants.AdNetworkName;

/**
 * The app's listener for ad events, set on DraviZa.
 */
public interface DraviZaListener
{
    void onAdLoadSuccess(AdNetworkName adNetworkName, AdFormat adFormat);

    void onAdLoadFailed(AdNetworkName adNetworkName, AdFormat adFormat);

    void onAdShowSuccess(AdNetworkName adNetworkName, AdFormat adFormat);

    void onAdClosed(AdNetworkName adNetworkName, AdFormat adFormat);

    /**
     * CAAdmobBanner reports an AdMob banner's leave-application callback through this method.
     */
    void onAdClick(AdNetworkName adNetworkName, AdFormat adFormat);
}
