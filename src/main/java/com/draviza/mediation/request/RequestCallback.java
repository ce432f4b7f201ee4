package com.draviza.mediation.request;

import com.draviza.mediation.models.ApiResponse;

/**
 * The caller's callback, handed back inside the ApiResponse.
 */
public interface RequestCallback
{
    /**
     * Handed back inside ApiResponse beside the extras the caller gave.
     */
    void onResponse(ApiResponse apiResponse);
}
