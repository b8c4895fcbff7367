/*
 * Does one blocking HTTP call. It builds the URL, or the POST body, from a RequestPackage, copies
 * the headers, checks that the status is 200, and gives the whole body to
 * ResponsePackage.setContent. Every IOException becomes an AppException of TYPE_NETWORK, and the
 * connection is always closed in finally.
 */
package com.zaltatro.framework.http;

import com.zaltatro.framework.base.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Runs the request a RequestPackage describes on the calling thread and hands the body to the
 * ResponsePackage.
 */
public class KGHttpClient {

	/**
	 * 15 seconds to connect and 30 seconds for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static void request(RequestPackage req, ResponsePackage resp) throws AppException {
		HttpURLConnection conn = null;
		try {
			String url = req.getUrl();
			HttpEntity entity = null;
			// Only type 2 is POST; every other value is treated as GET.
			if (req.getRequestType() == 2) {
				entity = req.getPostRequestEntity();
			} else {
				String params = req.getGetRequestParams();
				url = url + (params == null ? "" : params);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			Hashtable<String, String> headers = req.getRequestHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// A null header value is sent as an empty string.
					conn.setRequestProperty(header.getKey(), header.getValue() == null ? "" : header.getValue());
				}
			}
			if (req.getRequestType() == 2) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (entity != null) {
					Header contentType = entity.getContentType();
					if (contentType != null) {
						// Set after the custom headers, so the entity's content type replaces any
						// Content-Type header given in getRequestHeaders.
						conn.setRequestProperty("Content-Type", contentType.getValue());
					}
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
				} else {
					// A POST with no entity sends an empty body with a fixed length of zero.
					conn.setFixedLengthStreamingMode(0);
				}
			} else {
				conn.setRequestMethod("GET");
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// AppException is not an IOException, so the catch below lets this TYPE_HTTP error
				// through unchanged.
				throw new AppException(AppException.TYPE_HTTP, "http status " + status, null);
			}
			resp.setContent(readAll(conn.getInputStream()));
		} catch (IOException e) {
			// Also covers a malformed URL, which is an IOException.
			throw new AppException(AppException.TYPE_NETWORK, e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to the end in 4096-byte chunks and closes it even when a read fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
