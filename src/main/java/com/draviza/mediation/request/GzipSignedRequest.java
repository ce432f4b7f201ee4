/*
 * Volley request like its form-field counterpart, but it sends the JSON gzip-compressed and
 * Base64-encoded as the appJson parameter from getParams, so Volley's default body encoding
 * carries it. toJson leaves out the stats key and writes a few numeric keys without quotes.
 * putExtra collects values that travel with the callback into the ApiResponse built from the
 * reply. getHeaders signs the last path segment and the date through signRequest and also sets
 * gzip in Accept-Encoding and Content-Encoding; replies are gunzipped when marked so and decoded
 * to text.
 */
package com.draviza.mediation.request;

import android.util.Base64;
import android.util.Log;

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
import java.io.ByteArrayOutputStream;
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
import java.util.zip.GZIPOutputStream;

import javax.crypto.spec.SecretKeySpec;

import org.tomitribe.auth.signatures.Signature;
import org.tomitribe.auth.signatures.Signer;

public class GzipSignedRequest extends Request
{

    private RequestCallback callback;
    private HttpMethod method;
    private Listener listener;
    private Hashtable<String,Object> extras = null;
    private Hashtable<Object,Object> bodyFields = null;

    /**
     * Static part of the HMAC key assembled in signRequest.
     */
    private static String keyFragment = "e";

    public GzipSignedRequest(HttpMethod method, ApiEndpoint endpoint, RequestCallback callback, Class responseType,Listener listener, ErrorListener errorListener)
    {
        super(method.getCode(), endpoint.buildUrl(endpoint), errorListener);
        this.method = method;
        this.listener = listener;
        // Stored and handed to every ApiResponse this request produces.
        this.callback = callback;

    }




    /**
     * The codes equal Volley's Request.Method values and are passed to the superclass constructor.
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
     * Hashtable order decides the key order; returns an empty string when no field was ever put,
     * which still gzips to a non-empty payload.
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

                // "stats" is left out of the body
                if(!"stats".equals(jsonKey))
                {
                    // After the first kept entry the builder is longer than "{", so a comma goes
                    // only before later entries, even when stats is skipped.
                    if(sb.length() > 1) sb.append(',');
                    // These three keys are written without quotes, e.g. {"width":320,"appId":"x"},
                    // so their values must already be valid JSON.
                    if("adsQueueEventStats".equals(jsonKey) || "height".equals(jsonKey) || "width".equals(jsonKey))
                    {
                        sb.append("\"");
                        sb.append(jsonKey);
                        sb.append("\":");
                        sb.append(value);
                    }
                    else
                    {
                        sb.append("\"");
                        sb.append(jsonKey);
                        sb.append("\":\"");
                        sb.append(value);
                        sb.append("\"");
                    }
                }
            }
            sb.append("}");

            return sb.toString();
        }
       else {
           return "";
        }
    }

    /**
     * Compresses the bytes and returns them as Base64 without line breaks; any failure is logged
     * and rethrown as CompressionException.
     */
    public String gzipEncode(byte[] bytesToCompress) {

        String base64encode = null;
        GZIPOutputStream gzipOutputStream = null;

        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(bytesToCompress);
            gzipOutputStream.flush();
            // close writes the gzip trailer, so it must come before toByteArray or the output
            // would be truncated.
            gzipOutputStream.close();

            base64encode=  Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);

        }
        catch (Exception e)
        {
            Log.d("GZIPOutputStream",e.getMessage());
            throw new CompressionException(e);
        }
        finally
        {
            // A second close after success is harmless; here it releases the stream when write
            // threw.
            if (gzipOutputStream != null)
            {
                try
                {
                    gzipOutputStream.close();
                } catch (Exception ignore)
                {
                }
            }
        }
        return base64encode;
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


    /**
     * Unlike putField, a null value is not filtered here, so Hashtable.put throws on it.
     */
    public void putExtra(String key, Object value)
    {
      if(extras==null) //lazy init
        {
            extras = new Hashtable<>();
        }
        extras.put(key,value);
    }


    private String date;
    private String signature;


    /**
     * Formats the current time in the US locale, signs (request-target) and date with key id pda
     * and hmac-sha256, and stores both for getHeaders; a throwing signer leaves the earlier
     * values, which are null before the first success.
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
        // This is the same string later sent as DATE, so the signed date matches the header.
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
    public Map getHeaders()
    {

        String requestTarget = this.getUrl();

        String[] segments = requestTarget.split("/");
        // Only the last path segment is signed, e.g. a URL ending /v1/queue gives /queue.
        String resourcePath = "/"+segments[segments.length-1];

        // Signed again on every call, so each attempt gets a fresh date.
        signRequest(this.method.name(),resourcePath);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Content-Type", "application/x-www-form-urlencoded");
        // Accept-Encoding asks for a gzip reply, which parseNetworkResponse unpacks.
        map.put("Accept-Encoding", "gzip");
        map.put("Content-Encoding", "gzip");
        map.put("DATE", date);
        map.put("SIGNATURE", signature);
        return map;
    }


    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();

        try {
            CALogManager.Instance().SafeLog(LogType.INFO,this.getClass().getSimpleName(),DeviceUtils.getMethodName(),"Request body : ",toJson());
            // Volley's default getBody URL-encodes this map, so the Base64 characters +, / and =
            // arrive percent-escaped; toJson runs twice, once for the log and once for the
            // payload.
            params.put("appJson", gzipEncode(toJson().getBytes()));
        }
        catch(UnsupportedEncodingException exc)
        {
            exc.printStackTrace();
        }
        return params;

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
            // readLine drops line breaks, so multi-line bodies are joined into one string.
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
                // Uncompressed bodies use the Content-Type charset, or UTF-8 when none is given.
                responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            }
        } catch (IOException e) {
            // Bad gzip data or read errors become a ParseError for the error listener.
            return Response.error(new ParseError(e));
        }

        // The extras and callback set on this request travel with the parsed text.
        return Response.success(new ApiResponse(responseString,extras,callback), HttpHeaderParser.parseCacheHeaders(response));
    }
}
