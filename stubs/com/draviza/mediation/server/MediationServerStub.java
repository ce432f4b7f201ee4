// Stand-in for the library's mediation server, which is the ad service's own: it listens on
// loopback at a free port, reads the appJson form field of a POST and answers that JSON back.
// It checks no signature.
package com.draviza.mediation.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MediationServerStub
{
    private final HttpServer server;

    public MediationServerStub() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * The base URL to give ApiEndpoint.setBaseUrl.
     */
    public String getBaseUrl()
    {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api";
    }

    public void stop()
    {
        server.stop(0);
    }

    /**
     * A gzip request's appJson is a URL-encoded form field of Base64 gzip; any other is the plain
     * JSON after "appJson=". The answer is gzip when the request accepts it.
     */
    private void answer(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String appJson = body.startsWith("appJson=") ? body.substring("appJson=".length()) : "";
        byte[] json = appJson.getBytes(StandardCharsets.UTF_8);
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
        {
            byte[] gzip = Base64.getDecoder().decode(URLDecoder.decode(appJson.split("&")[0], StandardCharsets.UTF_8));
            json = new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes();
        }
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding")))
        {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(compressed))
            {
                gzipOutputStream.write(json);
            }
            json = compressed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(json);
        }
    }
}
