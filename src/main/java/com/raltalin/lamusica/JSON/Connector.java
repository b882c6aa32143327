/*
 * Builds an HTTP GET connection for a URL string and returns it as a plain Object, so the caller
 * must check whether it got an HttpURLConnection or an error String.
 */
package com.raltalin.lamusica.JSON;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Connector {

    /**
     * Connects to the JSON API
     * @param jsonURL Full URL
     * @return Object Returns either the connection or an error message
     */
    public static Object connect(String jsonURL) {
        URL url;
        HttpURLConnection connection;
        Object result = null;
        try {
            url = new URL(jsonURL);
            // openConnection only creates the connection object and sends nothing yet, so the
            // timeouts set below apply once the caller connects or reads.
            connection = (HttpURLConnection) url.openConnection();
            // The result is assigned before setup, but if a setter throws, a catch below replaces
            // it, so a half-configured connection is never returned.
            result = connection;
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // The message is "Error" joined directly to the exception text, with no separator.
            result = "Error"+e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            result = "Error"+e.getMessage();
        }
        return result;
    }
}
