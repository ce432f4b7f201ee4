/*
 * Drives CAAdmobBanner through the real AdMob calls under Robolectric and checks which events
 * reach the app through DraviZa. Each test builds adapters with the banner helper, asks for a
 * banner and idles the main looper before it checks the recorder and the banner view. The ids come
 * from the interstitial test.
 */
package com.draviza.mediation.admob;

import static com.draviza.mediation.admob.CAAdmobStaticInterstitialTest.APP_ID;
import static com.draviza.mediation.admob.CAAdmobStaticInterstitialTest.AD_UNIT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.draviza.mediation.DraviZa;
import com.draviza.mediation.EventRecorder;
import com.draviza.mediation.bannerads.CAMediatedBannerView;
import com.draviza.mediation.constants.BannerSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * CAAdmob's shared start is kept from test to test in this JVM, so the tests run in name order:
 * those that need it not yet started come first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CAAdmobBannerTest
{
    private final EventRecorder recorder = new EventRecorder();
    private Activity activity;
    private CAMediatedBannerView bannerView;

    @Before
    public void setUp()
    {
        // DraviZa is one shared object, so each test points it at its own new recorder and starts
        // with an empty event list.
        DraviZa.Instance().setListener(recorder);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bannerView = new CAMediatedBannerView(activity);
        // The banner view is placed on the activity's screen, so AdViews added to it are part of a
        // shown layout.
        activity.setContentView(bannerView);
    }

    /**
     * Runs initialize and returns the adapter whatever initialize answered, so refused ids can be
     * tested through loadBanner.
     */
    private CAAdmobBanner banner(String appID, String adUnitID)
    {
        CAAdmobBanner banner = new CAAdmobBanner();
        banner.adIDs.put("appID", appID);
        banner.adIDs.put("adUnitID", adUnitID);
        banner.initialize(false, activity);
        return banner;
    }

    @Test
    public void a_failedSharedStartFailsTheParkedBanner()
    {
        // With CAAdmob not yet started, the banner joins the start as a listener and its request
        // is parked. The failed start then reports the parked request.
        banner("not-an-admob-app-id", AD_UNIT_ID).loadBanner(activity, bannerView, BannerSize.BANNER);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("onAdLoadFailed ADMOBBANNER BANNER"), recorder.events);
        // A parked request that fails adds nothing to the view.
        assertEquals(0, bannerView.getChildCount());
    }

    @Test
    public void b_bannerAskedBeforeTheStartIsReplayedOnceIntoTheView()
    {
        CAAdmobBanner banner = banner(APP_ID, AD_UNIT_ID);
        banner.loadBanner(activity, bannerView, BannerSize.BANNER);
        // Still parked here, because the shared start has not reported.
        assertEquals(0, bannerView.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        // A second success given by hand. The test still expects one AdView and one load event.
        banner.onAdNetworkInitialized(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, bannerView.getChildCount());
        assertTrue(bannerView.getChildAt(0) instanceof AdView);
        // A click on the AdView is expected to arrive as onAdClick.
        bannerView.getChildAt(0).performClick();
        assertEquals(List.of("onAdLoadSuccess ADMOBBANNER BANNER", "onAdClick ADMOBBANNER BANNER"), recorder.events);
    }

    @Test
    public void c_refusedIdsAndFailedLoadReachTheApp()
    {
        // An empty adUnitID is refused, so the load fails at once and before any idle.
        banner(APP_ID, "").loadBanner(activity, bannerView, BannerSize.BANNER);
        // CAAdmob has started by now, so this load goes straight to AdMob, and its failure only
        // arrives after the looper is idled.
        banner(APP_ID, "not-an-ad-unit").loadBanner(activity, bannerView, BannerSize.MEDIUM_RECTANGLE);
        assertEquals(List.of("onAdLoadFailed ADMOBBANNER BANNER"), recorder.events);
        shadowOf(Looper.getMainLooper()).idle();

        // The medium-rectangle failure is also reported with format BANNER, since the format names
        // the adapter's kind, not the size.
        assertEquals(List.of("onAdLoadFailed ADMOBBANNER BANNER", "onAdLoadFailed ADMOBBANNER BANNER"), recorder.events);
    }
}
