/*
 * Adapter names that each ad event carries to the app's listener.
 */
package com.draviza.mediation.constants;

public enum AdNetworkName
{
    ADMOBSTATICINTERSTITIAL,
    ADMOBBANNER
}
