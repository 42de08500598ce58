/*
 * Downloads a URL on OkHttp's worker threads into CSZD.apk at the root of external storage, then
 * reports the outcome on the main thread. Every call ends in exactly one callback. onFinish runs
 * after the whole body is written. onfailure runs after a connection error, a non-2xx status or a
 * write error. deliver is the only place callbacks run, so callers may touch views from them.
 */
package com.braviria.cszd.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用OkHttp异步下载更新包，回调在主线程执行
 */
public class OkHttpUtils {

	private static final OkHttpClient client = new OkHttpClient();

	public interface ResultCallback {
		void onfailure();

		void onFinish();
	}

	/**
	 * 下载url到外部存储的CSZD.apk，即SplashActivity安装的文件
	 */
	public static void downloadAsyn(String url, final ResultCallback callback) {
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				deliver(callback, false);
			}

			@Override
			public void onResponse(Call call, Response response) {
				File file = new File(Environment.getExternalStorageDirectory(), "CSZD.apk");
				try {
					if (!response.isSuccessful()) {
						// A status such as 404 becomes an IOException, so it takes the same
						// failure path as a broken connection or an unwritable file.
						throw new IOException("HTTP " + response.code());
					}
					InputStream in = response.body().byteStream();
					// An existing CSZD.apk is overwritten, and try-with-resources closes the file
					// before onFinish is posted, so the file is complete when the callback runs.
					try (FileOutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					}
					deliver(callback, true);
				} catch (IOException e) {
					e.printStackTrace();
					deliver(callback, false);
				} finally {
					// Closing the response releases the body and its connection on every path.
					response.close();
				}
			}
		});
	}

	private static void deliver(final ResultCallback callback, final boolean finished) {
		// Under Robolectric a posted callback runs only when the test idles the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (finished) {
					callback.onFinish();
				} else {
					callback.onfailure();
				}
			}
		});
	}
}
