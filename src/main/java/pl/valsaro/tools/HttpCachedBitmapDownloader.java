/*
 * Loads bitmaps by URI through a cache kept in the app's private internal storage. The file name
 * is derived from the URI. If a cached file decodes, it is used; otherwise the image is fetched
 * over HTTP, and a successfully decoded bitmap is written back as PNG. The flow is served through
 * the asyncDownloadResource override of the base downloader. File reads and writes lock on this
 * instance, so a read and a write made through the same downloader never overlap.
 */
package pl.valsaro.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pl.valsaro.utils.AbstractCachedResourceDownloader;
import pl.valsaro.utils.MD5;
import pl.valsaro.utils.StreamUtils;

public class HttpCachedBitmapDownloader extends AbstractCachedResourceDownloader<String, Bitmap> {

    private static final String TAG = HttpCachedBitmapDownloader.class.getName();

    private final Context context;

    public HttpCachedBitmapDownloader(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap asyncDownloadResource(String uri) {
        // A null result covers both a missing file and a file BitmapFactory cannot decode, so a
        // corrupt cache entry is fetched again and overwritten.
        Bitmap bitmap = getFromInternalStorage(uri);
        if (bitmap == null) {
            bitmap = downloadBitmap(uri);
            // Failed downloads are not cached, so the next request for the same URI tries the
            // network again.
            if (bitmap != null) {
                writeToInternalStorage(uri, bitmap);
            }
        }

        return bitmap;
    }

    private Bitmap downloadBitmap(String uri) {
        final long start = System.currentTimeMillis();
        // A new client is made for each call and shut down in the outer finally, so no connection
        // is kept between downloads.
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        final HttpGet request = new HttpGet(uri);
        HttpParams params = new BasicHttpParams();
        // Both timeouts are 20000 ms: one for connecting and one for silence between reads, so a
        // stalled server fails the call after about 20 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        httpClient.setParams(params);
        try {
            final HttpResponse response = httpClient.execute(request);
            final int status = response.getStatusLine().getStatusCode();

            // Any status other than 200, such as 304 or 404, returns null without reading the
            // body. The outer finally still shuts the client down.
            if (status != HttpStatus.SC_OK) {
                Log.w(TAG, "Error " + status + "while retrieving bitmap from " + uri);
                return null;
            }
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    // decodeStream returns null when the body is not a decodable image, and that
                    // null is passed on as is.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    final long duration = System.currentTimeMillis() - start;
                    Log.v(TAG, uri + " [" + duration + " ms]");
                    return bitmap;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // An IOException from close or consumeContent replaces the pending return. It
                    // reaches the outer catch, which aborts the request, and the method returns
                    // null.
                    entity.consumeContent();
                }
            }
        } catch (final Exception e) {
            // Aborting releases the connection of a request that failed midway, before the manager
            // is shut down.
            request.abort();
            Log.w(TAG, "Error while retrieving bitmap from " + uri, e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    private Bitmap getFromInternalStorage(String uri) {
        // The name comes from MD5.get on the URI, so one URI maps to one cache file and no raw URI
        // characters reach the file system.
        final String fileName = MD5.get(uri);

        synchronized (this) {
            try {
                FileInputStream fis = context.openFileInput(fileName);
               try {
                    return BitmapFactory.decodeStream(fis);
               } finally {
                   StreamUtils.closeStreamIfNotNull(fis);
               }
            } catch (FileNotFoundException e) {
                return null;
            }
        }
    }

    private void writeToInternalStorage(String uri, Bitmap bitmap) {
        final String fileName = MD5.get(uri);
        synchronized (this) {
            try {
                // Opening in MODE_PRIVATE without append truncates an existing file of the same
                // name, so a rewrite fully replaces the older entry.
                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    // PNG is lossless, so compress ignores the quality value 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                } finally {
                    StreamUtils.closeStreamIfNotNull(fos);
                }
            } catch (FileNotFoundException e) {
                // caching is optional, the bitmap is simply not stored
            }
        }
    }
}
