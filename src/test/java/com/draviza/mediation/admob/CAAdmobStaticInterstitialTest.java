/*
 * Drives CAAdmobStaticInterstitial through the shared AdMob start and checks the events that reach
 * the app. Each test makes an adapter with the interstitial helper, initializes it, requests an
 * ad, and idles the main looper so that AdMob callbacks arrive before the assertions. The first
 * test needs the shared start not yet begun, and later tests rely on the start that the second
 * test makes succeed.
 */
package com.draviza.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.draviza.mediation.DraviZa;
import com.draviza.mediation.EventRecorder;
import com.draviza.mediation.constants.PlaceholderName;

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
public class CAAdmobStaticInterstitialTest
{
    /**
     * Ids the tests expect to start and load successfully. The banner test imports both.
     */
    static final String APP_ID = "ca-app-pub-3940256099942544~3347511713";
    static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private final EventRecorder recorder = new EventRecorder();
    private Activity activity;

    @Before
    public void setUp()
    {
        // DraviZa is one shared object, so each test points it at its own new recorder.
        DraviZa.Instance().setListener(recorder);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only puts the ids; unlike the banner helper, it leaves initialize to the test.
     */
    private CAAdmobStaticInterstitial interstitial(String appID, String adUnitID)
    {
        CAAdmobStaticInterstitial interstitial = new CAAdmobStaticInterstitial();
        interstitial.adIDs.put("appID", appID);
        interstitial.adIDs.put("adUnitID", adUnitID);
        return interstitial;
    }

    @Test
    public void a_failedSharedStartFailsTheParkedRequestOfEveryWaitingAdapter()
    {
        CAAdmobStaticInterstitial first = interstitial("not-an-admob-app-id", AD_UNIT_ID);
        CAAdmobStaticInterstitial second = interstitial("not-an-admob-app-id", AD_UNIT_ID);
        // initialize answers true once the ids pass, before the shared start reports.
        assertTrue(first.initialize(false, activity));
        assertTrue(second.initialize(false, activity));
        first.requestAd(PlaceholderName.Default);
        // Both adapters wait on the same start, and each parked request gets its own failure: two
        // events.
        second.requestAd(PlaceholderName.Default);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("onAdLoadFailed ADMOBSTATICINTERSTITIAL STATICINTERSTITIAL", "onAdLoadFailed ADMOBSTATICINTERSTITIAL STATICINTERSTITIAL"), recorder.events);
        // A failed start leaves the adapter not initialized.
        assertFalse(first.isInitialized());
    }

    @Test
    public void b_appGetsAnAdFromRequestToClose()
    {
        CAAdmobStaticInterstitial interstitial = interstitial(APP_ID, AD_UNIT_ID);
        assertTrue(interstitial.initialize(false, activity));
        interstitial.requestAd(PlaceholderName.Default);
        // False until the shared start reports, even though initialize answered true.
        assertFalse(interstitial.isInitialized());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(interstitial.isAdAvailable(PlaceholderName.Default));
        assertTrue(interstitial.showAd(activity));
        // Load, show and close all arrive, in that order, by the time showAd returns.
        assertEquals(List.of("onAdLoadSuccess ADMOBSTATICINTERSTITIAL STATICINTERSTITIAL", "onAdShowSuccess ADMOBSTATICINTERSTITIAL STATICINTERSTITIAL",
                "onAdClosed ADMOBSTATICINTERSTITIAL STATICINTERSTITIAL"), recorder.events);
    }

    @Test
    public void c_failedLoadLeavesNoAdAvailable()
    {
        // The start has already succeeded here, so only the load fails.
        CAAdmobStaticInterstitial interstitial = interstitial(APP_ID, "not-an-ad-unit");
        assertTrue(interstitial.initialize(false, activity));
        interstitial.requestAd(PlaceholderName.Default);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(interstitial.isAdAvailable(PlaceholderName.Default));
        assertEquals(List.of("onAdLoadFailed ADMOBSTATICINTERSTITIAL STATICINTERSTITIAL"), recorder.events);
    }

    @Test
    public void d_refusedIdsFailInitializeAndEveryRequestAtOnce()
    {
        // A blank adUnitID trims to empty and is refused.
        CAAdmobStaticInterstitial interstitial = interstitial(APP_ID, " ");
        assertFalse(interstitial.initialize(false, activity));
        interstitial.requestAd(PlaceholderName.Default);

        // Reported at once, without idling the looper.
        assertEquals(List.of("onAdLoadFailed ADMOBSTATICINTERSTITIAL STATICINTERSTITIAL"), recorder.events);
        assertFalse(interstitial.showAd(activity));
    }

    @Test
    public void e_testDeviceRidesOnEveryLaterAdRequest()
    {
        // The device goes to the CAAdmob singleton, so requests built later for any AdMob adapter
        // carry it.
        interstitial(APP_ID, AD_UNIT_ID).addAdmobTestDevice("TEST-DEVICE-1");

        assertTrue(CAAdmob.Instance().createAdRequest(activity).testDevices.contains("TEST-DEVICE-1"));
    }
}
