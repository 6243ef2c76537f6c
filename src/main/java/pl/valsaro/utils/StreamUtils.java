/*
 * Stream helpers: closing a stream only when it is non-null, copying an InputStream into an
 * OutputStream through a buffer, and reading a whole stream as UTF-8 text. Close failures are
 * logged at info level rather than thrown, while copy and read errors propagate to the caller.
 */
package pl.valsaro.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public final class StreamUtils {

	private static final String TAG = StreamUtils.class.getName();

	public static void closeStreamIfNotNull(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				Log.i(TAG, e.getMessage(), e);
			}
		}
	}

	public static void closeStreamIfNotNull(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				Log.i(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Copies until end of stream, and neither stream is flushed or closed. bufferSize must be
	 * above 0, since a zero-length read returns 0 and the loop would not end.
	 */
	public static void swap(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] buffer = new byte[bufferSize];
		int readed;
		while (true) {
			readed = in.read(buffer);
			if (readed == -1) {
				return;
			}
			out.write(buffer, 0, readed);
		}
	}

	/**
	 * Same copy loop as the sized variant, but it reuses the caller's buffer instead of allocating
	 * one per call, and each read overwrites its contents.
	 */
	public static void swap(InputStream in, OutputStream out, byte[] buffer) throws IOException {
		int readed;
		while (true) {
			readed = in.read(buffer);
			if (readed == -1) {
				return;
			}
			out.write(buffer, 0, readed);
		}
	}

	private StreamUtils() {
	}

	public static String convertStreamToString(final InputStream inputStream) throws IOException {
		// A null stream yields an empty string rather than an exception.
		if (inputStream == null) {
			return "";
		}
		final Writer stringWriter = new StringWriter();
		char[] readBuffer = new char[1024];
		try {
			// The text is decoded as UTF-8 whatever the platform default charset is.
			final Reader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int readed;
			while (true) {
				readed = streamReader.read(readBuffer);
				if (readed == -1) {
					break;
				}
				stringWriter.write(readBuffer, 0, readed);
			}
		} finally {
			// The stream is closed in finally, so the caller gives up the stream even when reading
			// fails. Only the underlying stream is closed, not the reader wrappers.
			inputStream.close();
		}
		return stringWriter.toString();
	}

}
