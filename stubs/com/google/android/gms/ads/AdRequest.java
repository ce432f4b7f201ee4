// Stand-in for the AdMob SDK's AdRequest: keeps what its builder was given, and reports loads
// for the InterstitialAd and AdView stand-ins.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest
{
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public final Set<String> testDevices;
    public final boolean isForChildren;

    private AdRequest(Builder builder)
    {
        testDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.testDevices));
        isForChildren = builder.isForChildren;
    }

    /**
     * Reports the load on the main looper: loaded for an ad unit id of AdMob's form, else failed.
     */
    static void load(final String adUnitId, final AdListener listener, final Runnable onLoaded)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the id's form decides the outcome here; AdMob fetches the ad over the
                // network.
                if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+"))
                {
                    onLoaded.run();
                    listener.onAdLoaded();
                }
                else
                {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public static class Builder
    {
        private final Set<String> testDevices = new LinkedHashSet<>();
        private boolean isForChildren;

        public Builder addTestDevice(String deviceId)
        {
            testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean isForChildren)
        {
            this.isForChildren = isForChildren;
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(this);
        }
    }
}
