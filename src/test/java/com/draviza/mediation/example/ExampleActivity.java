/*
 * Shows how an app uses the library, with the activity set as DraviZa's listener. onCreate sets up
 * an AdMob interstitial and an AdMob banner that share one app id, then sends a POST to the CONFIG
 * endpoint through Volley. The interstitial is shown from onAdLoadSuccess, once its load is
 * reported. The server's answer, or an error text, is stored in serverAnswer for a caller to read.
 */
package com.draviza.mediation.example;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.toolbox.Volley;
import com.draviza.mediation.DraviZa;
import com.draviza.mediation.admob.CAAdmobBanner;
import com.draviza.mediation.admob.CAAdmobStaticInterstitial;
import com.draviza.mediation.bannerads.CAMediatedBannerView;
import com.draviza.mediation.constants.AdFormat;
import com.draviza.mediation.constants.AdNetworkName;
import com.draviza.mediation.constants.BannerSize;
import com.draviza.mediation.constants.PlaceholderName;
import com.draviza.mediation.listeners.DraviZaListener;
import com.draviza.mediation.models.ApiResponse;
import com.draviza.mediation.request.ApiEndpoint;
import com.draviza.mediation.request.GzipSignedRequest;

/**
 * An app's part: prints every ad event, shows the AdMob interstitial once it is available, puts
 * an AdMob banner on its screen and sends one signed request to the mediation server.
 */
public class ExampleActivity extends Activity implements DraviZaListener
{
    /**
     * Both adapters use this app id, so they take part in the same shared AdMob start.
     */
    private static final String APP_ID = "ca-app-pub-3940256099942544~3347511713";

    private final CAAdmobStaticInterstitial interstitial = new CAAdmobStaticInterstitial();
    /**
     * Set by the response or the error callback; ExampleLauncher polls it from the same package.
     */
    String serverAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DraviZa.Instance().setListener(this);
        CAMediatedBannerView bannerView = new CAMediatedBannerView(this);
        setContentView(bannerView);

        interstitial.adIDs.put("appID", APP_ID);
        interstitial.adIDs.put("adUnitID", "ca-app-pub-3940256099942544/1033173712");
        interstitial.initialize(false, this);
        // Called right after initialize, while the shared start may still be running.
        interstitial.requestAd(PlaceholderName.Default);

        CAAdmobBanner banner = new CAAdmobBanner();
        banner.adIDs.put("appID", APP_ID);
        banner.adIDs.put("adUnitID", "ca-app-pub-3940256099942544/6300978111");
        banner.initialize(false, this);
        // If the shared start has not finished, this request is parked and replayed once the start
        // succeeds.
        banner.loadBanner(this, bannerView, BannerSize.BANNER);

        // The response is cast to ApiResponse and its text kept. On failure, the text "error "
        // plus the error is kept instead.
        GzipSignedRequest request = new GzipSignedRequest(GzipSignedRequest.HttpMethod.POST, ApiEndpoint.CONFIG, null, ApiResponse.class,
                response -> serverAnswer = ((ApiResponse) response).response, error -> serverAnswer = "error " + error);
        request.putField("appKey", "example-app");
        request.putField("width", 320);
        request.putField("height", 50);
        // A new Volley queue each time onCreate runs.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public void onAdLoadSuccess(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        System.out.println("Loaded " + adFormat + " from " + adNetworkName);
        // Banner loads and loads from other adapters are only printed.
        if (adFormat == AdFormat.STATICINTERSTITIAL && interstitial.isAdAvailable(PlaceholderName.Default))
        {
            interstitial.showAd(this);
        }
    }

    @Override
    public void onAdLoadFailed(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        System.out.println("Failed to load " + adFormat + " from " + adNetworkName);
    }

    @Override
    public void onAdShowSuccess(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        System.out.println("Showing " + adFormat + " from " + adNetworkName);
    }

    @Override
    public void onAdClosed(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        System.out.println("Closed " + adFormat + " from " + adNetworkName);
    }

    @Override
    public void onAdClick(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        System.out.println("Clicked " + adFormat + " from " + adNetworkName);
    }
}
