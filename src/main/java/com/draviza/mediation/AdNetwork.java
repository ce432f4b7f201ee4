package com.draviza.mediation;

import android.app.Activity;

import com.draviza.mediation.bannerads.CAMediatedBannerView;
import com.draviza.mediation.constants.BannerSize;
import com.draviza.mediation.constants.PlaceholderName;
import com.draviza.mediation.constants.RequestState;
import com.draviza.mediation.models.PendingNetworkRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every network adapter. The app puts the adapter's ids in adIDs by key ("appID",
 * "adUnitID") before it calls initialize. What an adapter does not serve keeps the plain default.
 */
public abstract class AdNetwork
{
    /**
     * Filled by the app before initialize. CAAdmobBanner reads "appID" and "adUnitID" here.
     */
    public final Map<String, String> adIDs = new HashMap<>();
    /**
     * The runtime class name, so each adapter's log lines carry its own name.
     */
    protected String networkName = getClass().getSimpleName();
    protected boolean isInitialized = false;
    protected RequestState isAdLoaded;
    /**
     * One parking slot per adapter, starting with nothing pending.
     */
    protected PendingNetworkRequest pendingRequest = new PendingNetworkRequest();
    protected Activity pendingActivity;

    public abstract boolean initialize(boolean isForChildren, Activity activity);

    public abstract String getSdkVersion();

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public void requestAd(PlaceholderName placeholderName)
    {
    }

    /**
     * Defaults for a format the adapter does not serve: nothing is shown and no ad is reported
     * available.
     */
    public boolean showAd(Activity activity)
    {
        return false;
    }

    public boolean isAdAvailable(PlaceholderName placeholderName)
    {
        return false;
    }

    public void loadBanner(Activity activity, CAMediatedBannerView mediatedBannerView, BannerSize bannerSize)
    {
    }

    public void addAdmobTestDevice(String deviceId)
    {
    }

    /**
     * An id is usable when it is set and not blank.
     */
    public boolean isValidId(String id)
    {
        // Blank ids count as missing: null, "" and " " all give false.
        return id != null && !id.trim().isEmpty();
    }
}
