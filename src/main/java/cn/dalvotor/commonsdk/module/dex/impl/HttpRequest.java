/*
 * getNewDex runs its check on a new thread and reports through Callback. Only the one hard-coded
 * version string triggers a download into dexSavePath followed by onNewUpdate with the file's
 * path; any other version, or an IOException, gives onNotUpdate. sendGet issues a GET with a query
 * string and returns the response lines joined together.
 */
package cn.dalvotor.commonsdk.module.dex.impl;

import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequest {

	private final static String TAG = "DexActivity";

	/**
	 * 获取新版本的dex
	 *
	 * @param current_version
	 *            当前版本号
	 * @param callback
	 *            回调
	 */
	public static void getNewDex(final String current_version, final String dexSavePath, final Callback callback) {
		// A null callback returns before any thread is started.
		if (callback == null) {
			Log.i(TAG, "getNewDex callback is null");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a message queue so callback code can use Looper-bound
				// objects such as Toast; Looper.loop then blocks, keeping the thread alive until
				// its looper is quit.
				Looper.prepare();
				if (current_version.equals("4.1.9")) {
					try {
						DownLoader.downLoadFromUrl("http://203.0.113.10:8080/T12306/dalvotor_commonsdk_dex_new.jar", "dalvotor_commonsdk_dex_new.jar",dexSavePath);
						// Concatenated without a separator, so dexSavePath must end with one to
						// match the file downLoadFromUrl wrote; "/a/b/" gives
						// "/a/b/dalvotor_commonsdk_dex_new.jar".
						callback.onNewUpdate(dexSavePath + "dalvotor_commonsdk_dex_new.jar");
					} catch (IOException e) {
						e.printStackTrace();
						// Both callbacks run on this worker thread, not the main thread.
						callback.onNotUpdate();
					}
				} else {
					callback.onNotUpdate();
				}
				Looper.loop();// 进入loop中的循环，查看消息队列
			}
		}).start();
	}

	/**
	 * 向指定URL发送GET方法的请求
	 *
	 * @param urlStr
	 *            发送请求的URL
	 * @param param
	 *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
	 * @return URL 所代表远程资源的响应结果
	 */
	private static String sendGet(String urlStr, String param) {
		String result = "";
		BufferedReader in = null;
		try {
			// The "?" is added even for an empty param, and param is not encoded.
			String urlNameString = urlStr + "?" + param;
			URL realUrl = new URL(urlNameString);
			// 打开和URL之间的连接
			URLConnection connection = realUrl.openConnection();

			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 建立实际的连接
			connection.connect();
			// 获取所有响应头字段
			connection.getHeaderFields();
			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined without line breaks; after an exception the result holds
				// whatever was read so far, or "" if nothing was.
				result += line;
			}
		} catch (Exception e) {
			Log.i(TAG, "发送GET请求出现异常！ url=" + urlStr + "\n" + e);
			e.printStackTrace();
		}
		// 使用finally块来关闭输入流
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * getNewDex calls one of these per call with a non-null callback, on its worker thread.
	 */
	public interface Callback {
		void onNewUpdate(String dexPath);

		void onNotUpdate();
	}
}
