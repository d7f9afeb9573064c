/*
 * Fetches a URL with an HTTP GET and turns the whole response body into a JSONObject. downloadUrl
 * opens the connection, and loadFromNetwork reads, joins and parses the body, then closes the
 * stream.
 */
package com.wellerel.illicotempo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String LOG_TAG = Utils.class.getSimpleName();

	public static JSONObject loadFromNetwork(String urlString) throws IOException {
		InputStream stream = null;
		JSONObject jsonObject = null;
		
		try {
			try {
				// An IOException from connecting or reading is logged and swallowed, so the method
				// returns null instead of throwing; only a failure from close propagates.
				stream = downloadUrl(urlString);
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				String line = null;
				StringBuilder builder = new StringBuilder();
				
				while((line = reader.readLine()) != null) {
					// readLine strips line breaks, so the lines are joined without them.
					builder.append(line);
				}
				
				try {
					// Malformed JSON is logged and leaves the result null.
					jsonObject = new JSONObject(builder.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} catch (IOException e) {
				// it happens some time when the network is not available temporarily
				e.printStackTrace();
			}
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		
		return jsonObject;
	}
		

	public static InputStream downloadUrl(String urlString) throws IOException {
		Log.d(LOG_TAG,"downloadUrl=" + urlString);
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Timeouts throw an IOException that loadFromNetwork logs and turns into a null result.
		conn.setReadTimeout(10000);	// milliseconds
		conn.setConnectTimeout(15000);	// milliseconds
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		
		// start the query
		conn.connect();

		// An HTTP error status such as 404 makes getInputStream throw an IOException.
		return conn.getInputStream();
	}
}
