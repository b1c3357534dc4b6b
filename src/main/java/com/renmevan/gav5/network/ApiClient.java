package com.renmevan.gav5.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renmevan.gav5.network.dto.GenericRespDTO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request to the app's server.
 */
public class ApiClient {

    /**
     * POSTs the JSON with the user's uuid in the "uuid" header (left out when null) and returns the
     * response text, or null when the request fails.
     */
    public String post(String url, String json, String uuid) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (uuid != null) {
                connection.setRequestProperty("uuid", uuid);
            }
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads a response text. Null, or a body that is not JSON such as a proxy's error page, gives
     * null, which the callers show as their error.
     */
    public static GenericRespDTO parse(String json) {
        try {
            return new Gson().fromJson(json, GenericRespDTO.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
