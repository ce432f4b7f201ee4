/*
 * Volley request that sends its data as one form field, appJson, holding a hand-built JSON object,
 * and signs each request with an HTTP Signatures HMAC-SHA256 over the request target and date.
 * Fields are collected with putField and serialized by toJson inside getBody. getHeaders calls
 * signRequest so that the DATE and SIGNATURE headers carry the values it stores. Responses are
 * gunzipped when the Content-Encoding header asks for it, decoded to text and wrapped in an
 * ApiResponse for the listener.
 */
package com.draviza.mediation.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.draviza.mediation.CALogManager;
import com.draviza.mediation.CALogManager.LogType;
import com.draviza.mediation.helper.DeviceUtils;
import com.draviza.mediation.models.ApiResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.tomitribe.auth.signatures.Signature;
import org.tomitribe.auth.signatures.Signer;

public class FormSignedRequest extends Request
{

    private RequestCallback callback;
    private HttpMethod method;
    private Listener listener;
    private Hashtable<String,Object> extras = null;
    private Hashtable<Object,Object> bodyFields = null;

    /**
     * Static part of the HMAC key assembled in signRequest; any change alters every signature.
     */
    private static String keyFragment = "e";

    public FormSignedRequest(HttpMethod method, ApiEndpoint endpoint, Listener listener, ErrorListener errorListener)
    {
        super(method.getCode(), endpoint.buildUrl(endpoint), errorListener);
        this.method = method;
        this.listener = listener;

    }




    /**
     * The codes equal Volley's Request.Method values, so getCode can be passed straight to the
     * superclass constructor.
     */
    public enum HttpMethod
    {
        GET     (0),
        POST    (1),
        PUT     (2),
        DELETE  (3);

        int code;
        HttpMethod(int code)
        {
            this.code = code;
        }
        public int getCode() { return this.code; }
    }

    /**
     * Keys come out in Hashtable enumeration order, which is not insertion order; returns an empty
     * string when no field was ever put.
     */
    public String toJson()
    {
        if(bodyFields != null) {
            StringBuilder sb = new StringBuilder();
            Enumeration  eJson = bodyFields.keys();

            sb.append("{");

            while(eJson.hasMoreElements())
            {
                Object jsonKey = eJson.nextElement();
                Object value = bodyFields.get(jsonKey);

                // Only appAdnetwork is written without quotes, so its value must already be
                // JSON-ready, e.g. {"appAdnetwork":3,"name":"x"}.
                boolean isNumeric = "appAdnetwork".equals(jsonKey);

                sb.append("\"");
                sb.append(jsonKey);
                if(isNumeric) // written without quotes
                {
                    sb.append("\":");
                    sb.append(value);
                }
                else
                {
                    sb.append("\":\"");
                    sb.append(value);
                    sb.append("\"");
                }
                // A comma is added only when more keys follow, so the object never ends with a
                // trailing comma.
                if(eJson.hasMoreElements()) sb.append(',');
            }
            sb.append("}");

            return sb.toString();
        }
       else {
           return "";
        }
    }



    public void putField(Object key, Object value)
    {
        // Null values are dropped because Hashtable.put throws on a null value.
        if (value == null) return;
        if(bodyFields==null) //lazy init
        {
            bodyFields = new Hashtable<>();
        }
        bodyFields.put(key,value);
    }


    private String date;
    private String signature;


    /**
     * Formats the current time in the US locale, signs the (request-target) and date headers with
     * key id pda, and keeps the date and signature for getHeaders; if signing throws, both fields
     * keep their earlier values, which are null before the first success.
     */
    public void signRequest(String method, String resourcePath)
    {

        String signingKey = "s" + keyFragment + "cret";
        Date now = new Date();
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        String dateString = dateFormat.format(now);
        String keyId = "pda";
        String algorithm = "hmac-sha256";


        String[] headersToSign = new String[] { "(request-target)","date"};


        Signature sign = new Signature(keyId, algorithm, null, headersToSign);


        SecretKeySpec keySpec = new SecretKeySpec(signingKey.getBytes(), "HmacSHA256");
        Signer signer = new Signer(keySpec, sign);

        // Headers included in the signature
        final Map<String, String> signedHeaders = new HashMap<>();
        // This is the same date string later sent in the DATE header, so the signed value matches
        // the header the server receives.
        signedHeaders.put("Date", dateString);

        try
        {
            String signedRequest = signer.sign(method, resourcePath, signedHeaders).toString();
            // Strips the scheme prefix so the header holds only the parameter list.
            signedRequest = signedRequest.replace("Signature ","");
            date = dateString;
            signature = signedRequest;
        }
        catch(Exception e)
        {

        }

    }


    @Override
    protected void deliverResponse(Object response)
    {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody()
    {
        // The body is the literal appJson= followed by the raw JSON, encoded with the platform
        // charset; with no fields it is just appJson=.
        String body = "appJson=";
        try
        {
            body += toJson();
            CALogManager.Instance().SafeLog(LogType.INFO,this.getClass().getSimpleName(),DeviceUtils.getMethodName(),"Request body : ",body);
            return body.getBytes();
        }
        catch(UnsupportedEncodingException exc)
        {
            exc.printStackTrace();
        }
        return "".getBytes();
    }



    @Override
    public Map getHeaders()
    {

        String requestTarget = this.getUrl();

        String[] segments = requestTarget.split("/");
        // Only the last path segment is signed, e.g. a URL ending /v1/config gives /config; a
        // query string stays attached to that segment.
        String resourcePath = "/"+segments[segments.length-1];

        // Signed again on every call, so retries carry a fresh date.
        signRequest(this.method.name(),resourcePath);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Content-Type", "application/x-www-form-urlencoded");
        map.put("DATE", date);
        map.put("SIGNATURE", signature);
        return map;
    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError)
    {


        return super.parseNetworkError(volleyError);

    }


    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {

        String responseString = "";


        String encodingToUse = response.headers.get("Content-Encoding");

        try {
            // readLine drops line breaks, so a decompressed body with several lines is joined into
            // one string.
            if ("gzip".equals(encodingToUse) || "binary/octet stream".equals(encodingToUse)) {
                ByteArrayInputStream byteArrayInputstream = new ByteArrayInputStream(response.data);
                GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputstream);
                InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String inputStr;
                while ((inputStr = bufferedReader.readLine()) != null)
                    responseString += inputStr;
                inputStreamReader.close();
                bufferedReader.close();
                gzipInputStream.close();
            } else {
                // Uncompressed bodies use the charset from Content-Type, or UTF-8 when none is
                // given.
                responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            }
        } catch (IOException e) {
            // Bad gzip data or read errors become a ParseError for the error listener.
            return Response.error(new ParseError(e));
        }

        return Response.success(new ApiResponse(responseString,extras,callback), HttpHeaderParser.parseCacheHeaders(response));
    }
}
