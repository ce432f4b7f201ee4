package com.draviza.mediation.admob;

import android.app.Activity;

import com.draviza.mediation.CALogManager;
import com.draviza.mediation.CALogManager.LogType;
import com.draviza.mediation.listeners.AdNetworkInitializeListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The one shared AdMob start that every AdMob adapter uses, and the AdMob ad requests they load
 * with.
 */
public class CAAdmob
{
    private static CAAdmob instance;

    private boolean isInitialized = false;
    private boolean isInitializing = false;
    private boolean isForChildren = false;
    /**
     * Adapters waiting for the running start; emptied each time a start finishes.
     */
    private final List<AdNetworkInitializeListener> initializeListeners = new ArrayList<>();
    /**
     * Keeps insertion order and drops duplicates: an id added twice goes into requests once.
     */
    private final Set<String> testDevices = new LinkedHashSet<>();

    public static synchronized CAAdmob Instance()
    {
        if (instance == null)
        {
            instance = new CAAdmob();
        }
        return instance;
    }

    /**
     * Starts the AdMob SDK once. An adapter that asks while the start is still running waits for
     * the same result; every waiting adapter is told it through onAdNetworkInitialized.
     */
    public synchronized void initialize(Activity activity, String appID, boolean isForChildren, AdNetworkInitializeListener listener)
    {
        // Added before the running check, so a caller arriving mid-start is still told the result.
        initializeListeners.add(listener);
        if (isInitializing)
        {
            CALogManager.Instance().Log(LogType.INFO, getClass().getSimpleName(), "initialize", "Waiting for the running start ", appID);
            return;
        }
        isInitializing = true;
        // Only the caller that begins a start sets the child-directed flag. A waiting caller's
        // flag is ignored, and the flag lasts for every later ad request.
        this.isForChildren = isForChildren;
        MobileAds.initialize(activity, appID, new MobileAds.OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(boolean isReady)
            {
                onInitialized(isReady);
            }
        });
    }

    /**
     * A failed start is not kept, so a later adapter can start the SDK again.
     */
    private synchronized void onInitialized(boolean result)
    {
        CALogManager.Instance().Log(LogType.INFO, getClass().getSimpleName(), "onInitialized", "AdMob started ", result + "");
        // A false result leaves isInitialized false, so the next initialize starts the SDK again.
        isInitialized = result;
        isInitializing = false;
        // Copied and cleared before any listener runs, so a listener that calls initialize again
        // joins a fresh list and starts a new run instead of changing the list being walked.
        List<AdNetworkInitializeListener> listeners = new ArrayList<>(initializeListeners);
        initializeListeners.clear();
        for (AdNetworkInitializeListener listener : listeners)
        {
            listener.onAdNetworkInitialized(result);
        }
    }

    public synchronized boolean isInitialized()
    {
        return isInitialized;
    }

    public synchronized void addAdmobTestDevice(String deviceId)
    {
        testDevices.add(deviceId);
    }

    /**
     * Every ad request carries all test devices added so far and the child-directed flag given at
     * initialize.
     */
    public synchronized AdRequest createAdRequest(Activity activity)
    {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String deviceId : testDevices)
        {
            builder.addTestDevice(deviceId);
        }
        return builder.tagForChildDirectedTreatment(isForChildren).build();
    }
}
