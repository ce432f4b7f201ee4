// Stand-in for the AdMob SDK's AdView: a real View of the banner's size that loads through
// AdRequest.load, shows a plain grey banner once loaded, and reports a tap as leaving the app.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A plain View here, while AdMob's AdView is a ViewGroup.
 */
public class AdView extends View
{
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context)
    {
        super(context);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                adListener.onAdLeftApplication();
            }
        });
    }

    public void setAdSize(AdSize adSize)
    {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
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
                setBackgroundColor(Color.LTGRAY);
            }
        });
    }
}
