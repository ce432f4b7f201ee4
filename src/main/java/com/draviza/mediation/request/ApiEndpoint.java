package com.draviza.mediation.request;

/**
 * The mediation server's endpoints. The base URL is a setting that the app gives with
 * setBaseUrl, for example "https://host/api".
 */
public enum ApiEndpoint
{
    CONFIG("/config"),
    STATS("/stats");

    private static String baseUrl;
    private final String path;

    ApiEndpoint(String path)
    {
        this.path = path;
    }

    public static void setBaseUrl(String url)
    {
        baseUrl = url;
    }

    public String buildUrl(ApiEndpoint endpoint)
    {
        // Joined as is: an unset base gives "null/config", and a base ending in a slash gives two
        // slashes.
        return baseUrl + endpoint.path;
    }
}
