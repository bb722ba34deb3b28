/*
 * Queues each send on one daemon worker thread, so requests go out one at a time in the order they
 * were sent. The body is either the raw image bytes or the protocol's packet encoded as UTF-8.
 * After the post, or after an IOException, parseProtocol gets the response text or null.
 */
package cn.lansabex.tools;

import android.util.Log;

import cn.lansabex.protocols.ProtocolBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 发送协议：1 为 JSON 通讯包，4 为图片上传。请求在后台线程上逐个发出，
 * 应答（失败时为 null）交给协议的 parseProtocol，各协议再经 Handler 回到主线程。
 */
public class HttpsNetWork {

	private static HttpsNetWork netWork;

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpsNetWork");
			// A daemon thread does not keep the process alive when only it remains.
			thread.setDaemon(true);
			return thread;
		}
	});

	public static HttpsNetWork getInstance() {
		if (netWork == null) {
			netWork = new HttpsNetWork();
		}
		return netWork;
	}

	/**
	 * Returns at once. A slow request delays every request queued after it.
	 */
	public void send(final ProtocolBase protocol, final int type) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					if (type == 4) {
						response = post(protocol.getUrl(), protocol.imageByte(), "application/octet-stream");
					} else {
						response = post(protocol.getUrl(), protocol.packageProtocol().getBytes("UTF-8"),
								"application/json; charset=utf-8");
					}
				} catch (IOException e) {
					Log.e("HttpsNetWork", "send failed: " + e);
				}
				// Runs on the worker thread for both outcomes. Null means the connection, the
				// status check or the read failed.
				protocol.parseProtocol(response);
			}
		});
	}

	private String post(String url, byte[] body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows 15 seconds to connect and 30 seconds per read. A stalled server can hold up
			// the queue for up to these limits.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// A non-200 status is treated like an I/O failure, so the error body is discarded and
			// the protocol receives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			is.close();
			// The whole body is buffered first and then decoded as UTF-8.
			return out.toString("UTF-8");
		} finally {
			// Runs even when an exception is thrown, so every connection is closed.
			conn.disconnect();
		}
	}
}
