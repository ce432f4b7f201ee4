// Stand-in for the AdMob SDK's start: reports on the main looper whether the SDK is ready,
// which it is for an app id of AdMob's form.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds
{
    public interface OnInitializationCompleteListener
    {
        void onInitializationComplete(boolean isReady);
    }

    public static void initialize(Context context, final String appId, final OnInitializationCompleteListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onInitializationComplete(appId != null && appId.matches("ca-app-pub-\\d+~\\d+"));
            }
        });
    }
}
