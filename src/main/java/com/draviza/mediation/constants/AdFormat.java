/*
 * Ad formats that every ad event names when it reaches the app's listener.
 */
package com.draviza.mediation.constants;

public enum AdFormat
{
    STATICINTERSTITIAL,
    BANNER
}
