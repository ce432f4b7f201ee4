/*
 * Banner sizes for loadBanner; CAAdmobBanner maps each one to an AdMob size.
 */
package com.draviza.mediation.constants;

public enum BannerSize
{
    BANNER,
    LARGE_BANNER,
    MEDIUM_RECTANGLE
}
