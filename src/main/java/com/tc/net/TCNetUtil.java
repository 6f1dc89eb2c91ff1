/*
 * Performs a blocking HTTP GET with encoded query parameters and returns the body, or null on a
 * non-200 status or I/O failure.
 */
package com.tc.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class TCNetUtil {
	public static String httpGet2String(String url, Map<String, String> params, boolean useCaches) {
		try {
			if (params != null) {
				// First pair joins with ? and the rest with &, so {a:"1 2"} appends ?a=1+2.
				String separator = "?";
				for (Map.Entry<String, String> param : params.entrySet()) {
					url += separator + URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
					separator = "&";
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setUseCaches(useCaches);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// \A matches only at input start, so next() reads the whole stream; an empty body
			// gives "".
			Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return body.hasNext() ? body.next() : "";
		} catch (IOException e) {
			return null;
		}
	}
}
