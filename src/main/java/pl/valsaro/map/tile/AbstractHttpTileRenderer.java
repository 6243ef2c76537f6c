/*
 * Downloads each tile image over HTTP. A subclass supplies the URL for a tile signature, and
 * asyncRenderTile fetches and decodes it on a render worker thread, then wraps the bitmap in a
 * TileCache for the base renderer to store. Each worker thread lazily gets its own
 * DefaultHttpClient built from one shared parameter object. Both constructors set its timeouts to
 * 5000 ms, and setConnectionParams can change them.
 */
package pl.valsaro.map.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Uzywa <code>getTileUrl</code>, by pobrac kafel.
 * 
 */
public abstract class AbstractHttpTileRenderer extends AbstractTileRenderer {

	/**
	 * Input stream whose skip keeps going until n bytes are passed or the stream ends. When the
	 * wrapped skip returns 0, it reads one byte and counts it, so n = 10 can still skip 10 bytes
	 * on a stream whose own skip moves nothing.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(final InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(final long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = this.in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					final int b = this.read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	private static final String TAG = AbstractHttpTileRenderer.class
			.getSimpleName();

	/**
	 * initialValue runs on a thread's first get, after construction, so params is already set even
	 * though it is declared below.
	 */
	private final ThreadLocal<DefaultHttpClient> httpClient = new ThreadLocal<DefaultHttpClient>() {
		protected DefaultHttpClient initialValue() {
			return new DefaultHttpClient(params);
		};
	};

	private final BasicHttpParams params = new BasicHttpParams();

	public AbstractHttpTileRenderer(final int minLevel, final int maxLevel) {
		super(minLevel, maxLevel);
		setConnectionParams(5000, 5000);
	}

	public AbstractHttpTileRenderer(final int minLevel, final int maxLevel,
			final TilesRluCache tilesCache) {
		super(minLevel, maxLevel, tilesCache);
		setConnectionParams(5000, 5000);
	}

	/**
	 * Both timeouts are in milliseconds, while the buffer size and stale checking are fixed.
	 */
	public final void setConnectionParams(final int connectionTimeout,
			final int socketTimeout) {
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
	}

	@Override
	protected TileCache asyncRenderTile(final TileSignature position) {
		final String urlString = getTileUrl(position);
		final Bitmap bitmap = downloadBitmap(urlString);
		// A null result leaves the tile to be requested again when the view next draws it.
		if (bitmap == null) {
			Log.e(TAG, "Error " + position);
			return null;
		}
		return new TileCache(position, bitmap);
	}

	protected abstract String getTileUrl(TileSignature position);

	/**
	 * Returns null on a non-200 status, a missing entity, a body that does not decode, or any
	 * Throwable other than OutOfMemoryError, which is passed on so the render task can empty the
	 * cache. Aborting the request on failure releases its connection.
	 */
	protected Bitmap downloadBitmap(final String url) {
		// Each render worker reuses the client kept for its own thread.
		final DefaultHttpClient client = httpClient.get();
		final HttpGet getRequest = new HttpGet(url);

		try {
			final HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.e(TAG, "Error " + statusCode + " while retrieving bitmap from "
						+ url);
				getRequest.abort();
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			InputStream inputStream = null;
			// The finally closes the stream and consumes the entity even when decoding throws;
			// decodeStream returns null for data it cannot decode.
			try {
				inputStream = entity.getContent();
				return BitmapFactory.decodeStream(inputStream);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				entity.consumeContent();
			}
		} catch (final Throwable t) {
			// Aborting here covers failures from execute as well as from reading the body.
			getRequest.abort();
			if (t instanceof OutOfMemoryError) {
				throw (OutOfMemoryError) t;
			}
		}
		return null;
	}

}
