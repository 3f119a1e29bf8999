/*
 * Sends a URL-encoded form POST and returns the response body as a string.
 */
package cn.dalvotor.commonsdk.module.reporter.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 错误上报的 http 请求
 */
public class HttpRequest {

	private static final int TIMEOUT = 10 * 1000;

	/**
	 * 以表单方式 POST，返回响应内容；非 200 或网络错误时抛出异常
	 */
	public static String post(String url, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		// Keys and values are UTF-8 URL-encoded and joined with & in the map's iteration order;
		// null values become empty, e.g. {a="1 2", b=null} gives a=1+2&b=. A null form posts an
		// empty body.
		if (form != null) {
			for (Map.Entry<String, String> entry : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Only 200 passes, so 201 or 204 also throw.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("http status " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return result.toString("UTF-8");
		} finally {
			// Runs on success and on failure once the connection has been opened.
			conn.disconnect();
		}
	}
}
