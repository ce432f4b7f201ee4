/*
 * Passes each ad event from the adapters to the one listener the app has set, after logging it.
 * Every event method follows the same two steps: it writes a log line through CALogManager, then
 * calls the same-named method on the listener. If no listener is set, the event is only logged.
 * Calling setListener again replaces the earlier listener, so only the latest one hears later
 * events.
 */
package com.draviza.mediation;

import com.draviza.mediation.CALogManager.LogType;
import com.draviza.mediation.constants.AdFormat;
import com.draviza.mediation.constants.AdNetworkName;
import com.draviza.mediation.listeners.DraviZaListener;

/**
 * Hands every ad event of the adapters to the app's listener.
 */
public class DraviZa
{
    /**
     * Created lazily by Instance and kept for the life of the process, so every adapter reports to
     * the same object.
     */
    private static DraviZa instance;
    /**
     * Null until setListener runs; a later call replaces it.
     */
    private DraviZaListener listener;

    /**
     * Synchronized, so two threads calling it first at the same moment still get one instance.
     */
    public static synchronized DraviZa Instance()
    {
        if (instance == null)
        {
            instance = new DraviZa();
        }
        return instance;
    }

    public void setListener(DraviZaListener listener)
    {
        this.listener = listener;
    }

    public void onAdLoadSuccess(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        // The log line reads as the method name, then the format, then the network; for example
        // "onAdLoadSuccess: BANNER from ADMOBBANNER" with the tag DraviZa.
        CALogManager.Instance().Log(LogType.INFO, getClass().getSimpleName(), "onAdLoadSuccess", adFormat + " from ", adNetworkName + "");
        // An event that comes before setListener is only logged and never reaches the app.
        if (listener != null)
        {
            listener.onAdLoadSuccess(adNetworkName, adFormat);
        }
    }

    public void onAdLoadFailed(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        CALogManager.Instance().Log(LogType.INFO, getClass().getSimpleName(), "onAdLoadFailed", adFormat + " from ", adNetworkName + "");
        if (listener != null)
        {
            listener.onAdLoadFailed(adNetworkName, adFormat);
        }
    }

    public void onAdShowSuccess(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        CALogManager.Instance().Log(LogType.INFO, getClass().getSimpleName(), "onAdShowSuccess", adFormat + " from ", adNetworkName + "");
        if (listener != null)
        {
            listener.onAdShowSuccess(adNetworkName, adFormat);
        }
    }

    public void onAdClosed(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        CALogManager.Instance().Log(LogType.INFO, getClass().getSimpleName(), "onAdClosed", adFormat + " from ", adNetworkName + "");
        if (listener != null)
        {
            listener.onAdClosed(adNetworkName, adFormat);
        }
    }

    public void onAdClick(AdNetworkName adNetworkName, AdFormat adFormat)
    {
        CALogManager.Instance().Log(LogType.INFO, getClass().getSimpleName(), "onAdClick", adFormat + " from ", adNetworkName + "");
        if (listener != null)
        {
            listener.onAdClick(adNetworkName, adFormat);
        }
    }
}
