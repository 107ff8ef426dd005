/*
 * A single static call opens the URL with the configured timeouts and rejects HTTP answers outside
 * 2xx. It then copies the body through an 8 KB buffer and checks the byte count against the
 * declared length.
 */
package com.landevik.app.model.network;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies the body at a URL into a stream.
 */
public class Downloader {

	/**
	 * True only when the answer was successful and its whole body arrived.
	 */
	public static boolean download(URL url, OutputStream out) {
		try {
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(NetworkConfig.CONNECTION_TIMEOUT);
			connection.setReadTimeout(NetworkConfig.SO_TIMEOUT);
			// Integer division keeps only the status class: 204 gives 2 and passes, while 304
			// gives 3 and fails. Connections that are not HTTP skip this check.
			if (connection instanceof HttpURLConnection
					&& ((HttpURLConnection) connection).getResponseCode() / 100 != 2) {
				return false;
			}
			long expected = connection.getContentLengthLong();
			long copied = 0;
			InputStream in = connection.getInputStream();
			try {
				byte[] buffer = new byte[8 * 1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					copied += read;
				}
			} finally {
				in.close();
			}
			out.flush();
			// -1 means the server declared no length, so any count passes. With 5000 declared and
			// 4096 copied, the result is false.
			return expected < 0 || copied == expected;
		} catch (Exception e) {
			// Any exception, timeouts included, ends as false. The output stream is not closed
			// here, so closing it is left to the caller.
			return false;
		}
	}
}
