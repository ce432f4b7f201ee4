/*
 * States of an ad request; AdNetwork keeps one in isAdLoaded.
 */
package com.draviza.mediation.constants;

public enum RequestState
{
    Requested,
    Completed,
    Failed
}
