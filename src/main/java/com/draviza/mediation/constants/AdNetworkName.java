package com.draviza.mediation.constants;

public enum AdNetworkName
{
    ADMOBINTERSTITIAL,
    ADMOBSTATICINTERSTITIAL,
    ADMOBBANNER
}
