package com.draviza.mediation.bannerads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view an app puts on its screen for a banner; a banner adapter puts its network's banner
 * view into it.
 */
public class CAMediatedBannerView extends FrameLayout
{
    /**
     * Adapters clear it before adding, so it holds one network banner.
     */
    public CAMediatedBannerView(Context context)
    {
        super(context);
    }
}
