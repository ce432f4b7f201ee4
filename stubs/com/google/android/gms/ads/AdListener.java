// Stand-in for the AdMob SDK's AdListener, which no registry reached here serves: the events
// that the adapters listen for, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdClosed()
    {
    }

    public void onAdLeftApplication()
    {
    }
}
