/*
 * Downloads a URL into savePath/fileName. It opens an HttpURLConnection with a 10-second connect
 * timeout and a fixed User-Agent, reads the whole response into memory with readInputStream, and
 * then writes the bytes to the target file in a single write.
 */
package cn.dalvotor.commonsdk.module.dex.impl;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoader {
	private final static String TAG = "DexActivity";
	public static void downLoadFromUrl(String urlStr, String fileName, String savePath) throws IOException {
		Log.i(TAG, "downLoadFromUrl fileName="+fileName+"  savePath="+savePath);
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setRequestProperty("User-Agent",
						"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
		// For an error status, HttpURLConnection throws an IOException here, so nothing is
		// written.
		InputStream inputStream = conn.getInputStream();
		byte[] data = readInputStream(inputStream);// 得到输入流
		File file = new File(savePath);// 设置文件路径；
		if(!file.exists()){
			// mkdir creates only the last directory level, so the parent of savePath must already
			// exist.
			file.mkdir();
		}
		// The separator is inserted here, so savePath works with or without a trailing one.
		File saveFile = new File(file + File.separator + fileName);
		FileOutputStream fos = new FileOutputStream(saveFile);
		fos.write(data);
		fos.close();
		if (inputStream != null) {
			inputStream.close();
		}
	}

	public static byte[] readInputStream(InputStream inputStream)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads until end of stream, holding the entire body in memory before it is returned.
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);// 将输入流转为字节流；
		}
		bos.close();
		return bos.toByteArray();
	}
}
