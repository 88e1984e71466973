/*
 * Sends a GET or POST request to a URL, optionally writing a JSONObject body with a JSON content
 * type, then reads the whole response and parses it as a JSONObject. Every failure is logged and
 * turned into a null result: a malformed URL, any I/O error (including an error status surfacing
 * from getInputStream) or a response that is not a JSON object. Callers must therefore check for
 * null. The finally block always closes the streams that were opened and disconnects.
 */
package com.melrevo.mibody.Utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestExecutor {
    public JSONObject executeGetRequest(String requestUrl) {
        return executeRequest(requestUrl, "GET", null);
    }

    /**
     * POST without a body: no output stream is opened and no content type is set.
     */
    public JSONObject executePostRequest(String requestUrl) {
        return executeRequest(requestUrl, "POST", null);
    }

    public JSONObject executePostRequest(String requestUrl, JSONObject body) {
        return executeRequest(requestUrl, "POST", body);
    }

    private JSONObject executeRequest(String requestUrl, String type, JSONObject body) {
        JSONObject retVal = null;
        HttpURLConnection urlConnection = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;

        try {
            urlConnection = (HttpURLConnection) new URL (requestUrl).openConnection();
            urlConnection.setRequestMethod(type);
            // Output is enabled only when there is a body to send, so a bodiless request does not
            // open an output stream.
            urlConnection.setDoOutput(body != null);

            if (body != null) {
                urlConnection.addRequestProperty("content-type", "application/json;charset=utf-8");

                String bodyStr = body.toString();
                writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
                writer.write(bodyStr);
                writer.flush();
                writer.close();
            }

            StringBuffer data = new StringBuffer();
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Charset.forName("utf-8")));
            String line;
            // Lines are joined without separators; this is harmless for JSON, where line breaks
            // are only whitespace.
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }

            // The response must be a single top-level object; an array or plain text raises
            // JSONException and the method returns null.
            retVal = new JSONObject(data.toString());
        } catch(MalformedURLException e) {
            Log.e("GAE HttpResponse", "Malformed URL", e);
        } catch (IOException e){
            Log.e("GAE HttpResponse", "Error executing request", e);
        } catch (JSONException e){
            Log.e("GAE HttpResponse", "Error parsing JSON", e);
        } finally {
            if (reader != null)
                try {reader.close();} catch(IOException ignored){}
            if (writer != null)
                try {writer.close();} catch(IOException ignored){}
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return retVal;
    }
}
