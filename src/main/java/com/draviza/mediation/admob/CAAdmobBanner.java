/*
 * Loads AdMob banners into a CAMediatedBannerView and reports their events to DraviZa. initialize
 * checks the ids and, if the SDK has not started yet, joins the shared start in CAAdmob with this
 * adapter as listener. loadBanner then fails, parks or loads, using two checks: the adapter's own
 * isInitialized field, set once the ids pass, and isInitialized(), which also needs CAAdmob to
 * have started. The shared start's result comes back through onAdNetworkInitialized, and AdMob's
 * banner callbacks reach DraviZa through the inner listener.
 */
package com.draviza.mediation.admob;

import android.app.Activity;

import com.draviza.mediation.BannerAdNetwork;
import com.draviza.mediation.CALogManager;
import com.draviza.mediation.CALogManager.LogType;
import com.draviza.mediation.DraviZa;
import com.draviza.mediation.bannerads.CAMediatedBannerView;
import com.draviza.mediation.constants.AdFormat;
import com.draviza.mediation.constants.AdNetworkName;
import com.draviza.mediation.constants.BannerSize;
import com.draviza.mediation.listeners.AdNetworkInitializeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banner adapter. Like the static interstitial, it waits for the shared AdMob start, and a
 * banner asked for before that finishes is replayed through loadRecentBanner.
 */
public class CAAdmobBanner extends BannerAdNetwork implements AdNetworkInitializeListener
{
    /**
     * Holds the banner from the latest direct load; each load replaces it with a new AdView.
     */
    AdView mAdView = null;

    public CAAdmobBanner()
    {
        super();
    }

    /**
     * Needs both appID and adUnitID to pass isValidId, and then joins the shared AdMob start.
     */
    @Override
    public boolean initialize(boolean isForChildren, Activity activity)
    {
        // A blank id counts as missing: an adUnitID of " " trims to empty and is refused.
        if(!isValidId(adIDs.get("appID")) || !isValidId(adIDs.get("adUnitID")))
        {
            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "initialize", "Failed to call initialize", adIDs.get("appID"));
            // Returns the flag as it stands, so an adapter whose ids were never accepted answers
            // false.
            return isInitialized;
        }
        if (!isInitialized)
        {
            // Set before the shared start finishes: this field means the ids were accepted, not
            // that AdMob is ready.
            isInitialized = true;
            // If CAAdmob has already started, the adapter is not added as its listener, so
            // onAdNetworkInitialized is not called for it and its loads go straight to AdMob.
            if (!CAAdmob.Instance().isInitialized())
            {
                CAAdmob.Instance().initialize(activity, adIDs.get("appID"), isForChildren, this);
            }
        }
        return isInitialized;
    }

    @Override
    public boolean isInitialized()
    {
        // True only when the ids were accepted and the shared start succeeded; after a failed
        // start it stays false.
        return isInitialized && CAAdmob.Instance().isInitialized();
    }

    /**
     * Fails at once when initialize never accepted the ids, parks the request while the shared
     * start is running, and otherwise puts a new AdMob banner of the given size into the view and
     * loads it.
     */
    @Override
    public void loadBanner(Activity activity, CAMediatedBannerView mediatedBannerView, BannerSize bannerSize)
    {
        if(!isInitialized)
        {
            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "loadBanner", networkName + " not initialized", "");
            DraviZa.Instance().onAdLoadFailed(AdNetworkName.ADMOBBANNER, AdFormat.BANNER);
            return;
        }
        // Ids accepted but the start has not finished. Only the latest request is kept, because
        // each new call overwrites the activity, view and size.
        if(!isInitialized())
        {
            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "loadBanner", "adding in pending ", "");
            pendingRequest.isPending = true;
            pendingActivity = activity;
            pendingMediatedBannerView = mediatedBannerView;
            pendingBannerSize = bannerSize;
            return;
        }
        mAdView = new AdView(activity);
        mAdView.setAdSize(getAdSize(bannerSize));
        mAdView.setAdUnitId(adIDs.get("adUnitID"));
        mAdView.setAdListener(new AdMobBannerAdListener());
        // Clearing the view first means it holds a single AdView even after repeated loads.
        mediatedBannerView.removeAllViews();
        mediatedBannerView.addView(mAdView);
        mAdView.loadAd(CAAdmob.Instance().createAdRequest(activity));
    }

    private AdSize getAdSize(BannerSize bannerSize)
    {
        // A null size throws NullPointerException here; BANNER and any unlisted value map to
        // AdSize.BANNER.
        switch (bannerSize)
        {
            case LARGE_BANNER:
                return AdSize.LARGE_BANNER;
            case MEDIUM_RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;
            default:
                return AdSize.BANNER;
        }
    }

    private class AdMobBannerAdListener extends AdListener
    {
        @Override
        public void onAdLoaded()
        {
            DraviZa.Instance().onAdLoadSuccess(AdNetworkName.ADMOBBANNER, AdFormat.BANNER);
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "onAdLoadFailed Callback", "Failed to load ad with error", errorCode+"");
            DraviZa.Instance().onAdLoadFailed(AdNetworkName.ADMOBBANNER, AdFormat.BANNER);
        }

        @Override
        public void onAdLeftApplication()
        {
            DraviZa.Instance().onAdClick(AdNetworkName.ADMOBBANNER, AdFormat.BANNER);
        }
    }

    @Override
    public void addAdmobTestDevice(String deviceId)
    {
        CAAdmob.Instance().addAdmobTestDevice(deviceId);
    }

    /**
     * Replays a parked banner once the shared start succeeded, or reports it as a load failure.
     */
    @Override
    public void onAdNetworkInitialized(boolean result)
    {
        // On success the replay runs whether or not a request was parked. On failure with nothing
        // parked, nothing is reported.
        if(result)
        {
            loadRecentBanner();
        }
        else if(pendingRequest.isPending)
        {
            // Cleared before reporting, so a second failed result cannot report the same request
            // twice.
            pendingRequest.isPending = false;
            DraviZa.Instance().onAdLoadFailed(AdNetworkName.ADMOBBANNER, AdFormat.BANNER);
        }
    }

    @Override
    public String getSdkVersion()
    {
        return "19.8.0";
    }
}
