// Stand-in for the AdMob SDK's InterstitialAd: loads through AdRequest.load, and a shown ad
// reports opened and then closed, standing in for the person who closes it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private String adUnitId;
    private AdListener adListener;
    private boolean isLoaded = false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        AdRequest.load(adUnitId, adListener, new Runnable()
        {
            @Override
            public void run()
            {
                isLoaded = true;
            }
        });
    }

    /**
     * Does nothing for an ad that has not loaded; a loaded ad is shown once.
     */
    public void show()
    {
        if (!isLoaded)
        {
            return;
        }
        isLoaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
