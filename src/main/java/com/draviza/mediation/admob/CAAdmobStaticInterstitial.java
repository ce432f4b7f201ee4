/*
 * Wraps an AdMob interstitial for the mediation layer: initialize stores the activity and starts
 * the shared CAAdmob singleton, requestAd builds and loads a new InterstitialAd, and showAd
 * displays it. A request made after initialize but before CAAdmob is ready is parked in
 * pendingRequest and replayed from onAdNetworkInitialized. Loading and showing run on the main
 * thread, and are posted there when called from another thread. The inner listener moves
 * isAdLoaded from Requested to Completed or Failed and forwards each SDK event to DraviZa.
 */
package com.draviza.mediation.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.draviza.mediation.AdNetwork;
import com.draviza.mediation.CALogManager;
import com.draviza.mediation.CALogManager.LogType;
import com.draviza.mediation.DraviZa;
import com.draviza.mediation.constants.AdFormat;
import com.draviza.mediation.constants.AdNetworkName;
import com.draviza.mediation.constants.PlaceholderName;
import com.draviza.mediation.constants.RequestState;
import com.draviza.mediation.listeners.AdNetworkInitializeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class CAAdmobStaticInterstitial extends AdNetwork implements AdNetworkInitializeListener
{
    /**
     * Set on every initialize call, even one that fails the ID check, and used to build each ad
     * and its requests.
     */
    Activity activity;

    public CAAdmobStaticInterstitial()
    {
        super();
    }

    /**
     * Replaced on each request that reaches the load step; while it is null, showAd returns false.
     */
    InterstitialAd mInterstitialAd = null;

    @Override
    public boolean initialize(boolean isForChildren, Activity activity)
    {

        this.activity = activity;
        // Both IDs must pass isValidId; otherwise nothing changes and the current flag is
        // returned, which is false on a first call.
        if(!isValidId(adIDs.get("appID")) || !isValidId(adIDs.get("adUnitID")) )
        {
            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "initialize", "Failed to call initialize" , adIDs.get("appID"));
            return  isInitialized;
        }

        if (!isInitialized)
        {
            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "initialize", "ADUNIT_ID ", adIDs.get("adUnitID"));


            // Set before CAAdmob has finished starting, so the field only records that initialize
            // was accepted; isInitialized() also needs CAAdmob to be ready.
            isInitialized = true;
            if (!CAAdmob.Instance().isInitialized())
            {
                CAAdmob.Instance().initialize(activity, adIDs.get("appID"),isForChildren, this);
            }
        }
        return isInitialized;
    }

    @Override
    public boolean isInitialized()
    {
        return isInitialized && CAAdmob.Instance().isInitialized();
    }

    @Override
    public void requestAd(PlaceholderName placeholderName)
    {
        // Field check: initialize was never accepted, so the failure is reported at once.
        if(!isInitialized)
        {
            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "requestAd", networkName + " not initialized", "");
            DraviZa.Instance().onAdLoadFailed(AdNetworkName.ADMOBSTATICINTERSTITIAL, AdFormat.STATICINTERSTITIAL);
            return;
        }

        // Method check: initialize was accepted but CAAdmob is not ready yet; only one request is
        // kept, and a later one overwrites its placeholder.
        if(!isInitialized())
        {
            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(),"requestAd", "adding in pending ", "");
            pendingRequest.isPending = true;
            pendingRequest.placeholderName=placeholderName;
            return;
        }
        CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "requestAd", "called ", "");

        // A new ad object for each request, so any earlier loaded ad is dropped.
        mInterstitialAd = new InterstitialAd(this.activity);
        mInterstitialAd.setAdUnitId(adIDs.get("adUnitID"));
        mInterstitialAd.setAdListener(new AdMobInterstitialAdListener());
        isAdLoaded = RequestState.Requested;
        // The posted runnable reads mInterstitialAd when it runs, so it loads whatever object the
        // field holds at that time.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            mInterstitialAd.loadAd(CAAdmob.Instance().createAdRequest(this.activity));
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    mInterstitialAd.loadAd(CAAdmob.Instance().createAdRequest(activity));
                }
            });
        }
    }

    @Override
    public boolean showAd(Activity activity)
    {
        // Returns true once an ad object exists, whether or not it has loaded and before a posted
        // show has run.
        if (mInterstitialAd != null)
        {

            if (Looper.getMainLooper().getThread() == Thread.currentThread())
            {
                mInterstitialAd.show();
            }
            else
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mInterstitialAd.show();
                    }
                });
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isAdAvailable(PlaceholderName placeholderName)
    {
        return  mInterstitialAd != null && isAdLoaded == RequestState.Completed;
    }


    private class AdMobInterstitialAdListener extends AdListener
    {
        @Override
        public void onAdClosed()
        {
            DraviZa.Instance().onAdClosed(AdNetworkName.ADMOBSTATICINTERSTITIAL, AdFormat.STATICINTERSTITIAL);
        }

        @Override
        public void onAdLeftApplication()
        {
            DraviZa.Instance().onAdClick(AdNetworkName.ADMOBSTATICINTERSTITIAL, AdFormat.STATICINTERSTITIAL);
        }

        @Override
        public void onAdLoaded()
        {
            // Set before DraviZa is notified so that isAdAvailable already reports true inside
            // that callback.
            isAdLoaded = RequestState.Completed;
            DraviZa.Instance().onAdLoadSuccess(AdNetworkName.ADMOBSTATICINTERSTITIAL, AdFormat.STATICINTERSTITIAL);
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            // Here this is the listener, so the log tag is AdMobInterstitialAdListener.
            CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "onAdLoadFailed Callback", "Failed to load ad with error", errorCode+"");
            isAdLoaded = RequestState.Failed;
            DraviZa.Instance().onAdLoadFailed(AdNetworkName.ADMOBSTATICINTERSTITIAL, AdFormat.STATICINTERSTITIAL);
        }

        @Override
        public void onAdOpened()
        {
            DraviZa.Instance().onAdShowSuccess(AdNetworkName.ADMOBSTATICINTERSTITIAL, AdFormat.STATICINTERSTITIAL);
        }

    }


    @Override
    public void addAdmobTestDevice(String deviceId)
    {
        CAAdmob.Instance().addAdmobTestDevice(deviceId);
    }

    @Override
    public void onAdNetworkInitialized(boolean result) {
        // Does nothing unless a request was parked; the flag is cleared first, and requestAd sets
        // it again if CAAdmob still reports not ready.
        if(pendingRequest.isPending)
        {
            pendingRequest.isPending=false;
            if(result)
            {

                CALogManager.Instance().Log(LogType.INFO, this.getClass().getSimpleName(), "onNetworkManagerInitialized", "requestAd called for pending placeholder ", ""+pendingRequest.placeholderName );
                requestAd(pendingRequest.placeholderName);
            }
            else
                DraviZa.Instance().onAdLoadFailed(AdNetworkName.ADMOBSTATICINTERSTITIAL, AdFormat.STATICINTERSTITIAL);
        }
    }

    @Override
    public String getSdkVersion() {
        return "19.8.0";
    }
}
