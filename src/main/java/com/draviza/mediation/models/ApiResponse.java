package com.draviza.mediation.models;

import com.draviza.mediation.request.RequestCallback;

import java.util.Hashtable;

/**
 * The server's answer, handed back with the caller's extras and callback.
 */
public class ApiResponse
{
    public final String response;
    /**
     * A Hashtable, so extras cannot hold null keys or values.
     */
    public final Hashtable<String, Object> extras;
    public final RequestCallback callback;

    /**
     * Stores the given references as they are; nothing is copied.
     */
    public ApiResponse(String response, Hashtable<String, Object> extras, RequestCallback callback)
    {
        this.response = response;
        this.extras = extras;
        this.callback = callback;
    }
}
