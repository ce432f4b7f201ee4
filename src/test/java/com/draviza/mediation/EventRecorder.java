/*
 * Records each ad event as one string so that a test can compare the whole sequence at once. Each
 * method appends the event name, the network and the format, separated by spaces. For example, a
 * banner load success becomes "onAdLoadSuccess ADMOBBANNER BANNER".
 */
package com.draviza.mediation;

import com.draviza.mediation.constants.AdFormat;
import com.draviza.mediation.constants.AdNetworkName;
import com.draviza.mediation.listeners.DraviZaListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's listener in the tests: keeps every event as "event NETWORK FORMAT".
 */
public class EventRecorder implements DraviZaListener
{
    /**
     * Kept in call order, so a test can compare it with List.of of the expected strings. A new
     * recorder per test starts empty.
     */
    public final List<String> events = new ArrayList<>();

    @Override
    public void onAdLoadSuccess(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        events.add("onAdLoadSuccess " + adNetworkName + " " + adFormat);
    }

    @Override
    public void onAdLoadFailed(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        events.add("onAdLoadFailed " + adNetworkName + " " + adFormat);
    }

    @Override
    public void onAdShowSuccess(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        events.add("onAdShowSuccess " + adNetworkName + " " + adFormat);
    }

    @Override
    public void onAdClosed(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        events.add("onAdClosed " + adNetworkName + " " + adFormat);
    }

    @Override
    public void onAdClick(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        events.add("onAdClick " + adNetworkName + " " + adFormat);
    }
}
