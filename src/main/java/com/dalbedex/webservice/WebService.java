/*
 * Sends one HTTP request to the server named by the system property dalbedex.server, or to
 * DefaultServer when that property is unset, with the method name appended. A null params map
 * makes a GET; any map, even an empty one, makes a form-encoded POST. The body is read as UTF-8,
 * from the error stream for status 400 and above and from the input stream otherwise. Failures
 * while connecting or reading become a WebServiceException. A 4xx status becomes a
 * BusinessException whose code is the trimmed body, and any other status but 200 is a
 * WebServiceException.
 */
package com.dalbedex.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the DalbeDex web service. Its address is the system property "dalbedex.server".
 */
public class WebService {

	public static final String DefaultServer = "http://www.sample-host.example/";

	public static String callWebServiceGet(String method) throws WebServiceException, BusinessException {
		return call(method, null);
	}

	public static String callWebServicePost(String method) throws WebServiceException, BusinessException {
		// An empty map still makes a POST, with an empty body.
		return call(method, new HashMap<String, String>());
	}

	public static String callWebServicePost(String method, Map<String, String> params) throws WebServiceException, BusinessException {
		return call(method, params);
	}

	/**
	 * A 4xx reply carries a business error code as its body; any other failure is a
	 * WebServiceException.
	 */
	private static String call(String method, Map<String, String> params) throws WebServiceException, BusinessException {
		int status;
		String body;
		try {
			URL url = new URL(System.getProperty("dalbedex.server", DefaultServer) + method);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> param : params.entrySet()) {
					// Example: the entries a=1 and b=x y give a=1&b=x+y, in the map's iteration
					// order.
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					content.write(buffer, 0, read);
				}
				in.close();
			}
			body = content.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebServiceException();
		}
		if (status >= 400 && status < 500) {
			throw new BusinessException(body.trim());
		}
		// A 5xx status, or any code but 200 below 400 such as 204, ends here.
		if (status != HttpURLConnection.HTTP_OK) {
			throw new WebServiceException();
		}
		return body;
	}
}
