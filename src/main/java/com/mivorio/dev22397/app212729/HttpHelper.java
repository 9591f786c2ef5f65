package com.mivorio.dev22397.app212729;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.Scanner;

/**
 * HTTP helpers of the downloader.
 */
final class HttpHelper {

	private HttpHelper() {
	}

	/**
	 * Opens the URL, following redirects; returns the connection once the response is 2xx, else throws.
	 */
	static HttpURLConnection openConnection(String url, String accept, Map<String, String> headers,
			int connectTimeoutMs, int readTimeoutMs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeoutMs);
		connection.setReadTimeout(readTimeoutMs);
		connection.setInstanceFollowRedirects(true);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		int code = connection.getResponseCode();
		if (code < 200 || code > 299) {
			String message = "HTTP " + code + " " + connection.getResponseMessage();
			connection.disconnect();
			throw new IOException(message);
		}
		return connection;
	}

	/**
	 * True when the response's Content-Type starts with one of the given types.
	 */
	static boolean isUnacceptableContentType(HttpURLConnection connection, Collection types) {
		String contentType = connection.getContentType();
		if (contentType != null) {
			for (Object type : types) {
				if (contentType.toLowerCase().startsWith(String.valueOf(type).toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes the response body to the file, reporting progress; stops when the listener is cancelled.
	 * A file not written to the end is deleted.
	 */
	static void writeToFile(HttpURLConnection connection, File file, DownloadListener listener) throws IOException {
		long total = connection.getContentLength();
		boolean complete = false;
		OutputStream out = null;
		try {
			InputStream in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[16384];
			long bytes = 0;
			int count;
			while (!listener.cancelled && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				bytes += count;
				listener.onProgress(bytes, total);
			}
			if (!listener.cancelled && total > 0 && bytes < total) {
				throw new EOFException("Download ended after " + bytes + " of " + total + " bytes.");
			}
			complete = !listener.cancelled;
		} finally {
			if (out != null) {
				out.close();
			}
			connection.disconnect();
			if (!complete) {
				file.delete();
			}
		}
	}

	/**
	 * Reads the response body as UTF-8 text, and closes the connection.
	 */
	static String readText(HttpURLConnection connection) throws IOException {
		try {
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			connection.disconnect();
		}
	}
}
