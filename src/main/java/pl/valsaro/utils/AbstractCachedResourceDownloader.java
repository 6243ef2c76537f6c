package pl.valsaro.utils;

import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import pl.valsaro.map.tile.TileRenderQueue;

/**
 * This class provides logic for asynchronous downloading of cached resources for later use. Implement the
 * {@link AbstractCachedResourceDownloader#asyncDownloadResource} method to return the actual resources.
 * 
 * 
 * req. ID - unique identifier of resource (must have valid equals/hashCode implemented)
 * 
 * @param <TIdentifier>
 *            type used to identify individual raw requests
 * @param <TResource>
 *            type of the resource to be processed and stored
 */
public abstract class AbstractCachedResourceDownloader<TIdentifier, TResource> {

	/**
	 * Identifiers with a task queued or running. enqueueResourceRequest skips any identifier found
	 * here.
	 */
	private final TileRenderQueue<TIdentifier> requestedQueue = new TileRenderQueue<TIdentifier>();
	/**
	 * Callbacks waiting per identifier. This map is touched only while holding the lock on this.
	 */
	private final Map<TIdentifier, List<ResourceReadyCallback<TIdentifier, TResource>>> listeners = new HashMap<TIdentifier, List<ResourceReadyCallback<TIdentifier, TResource>>>();

	/**
	 * Bound to the Looper of the thread that builds the downloader, and every callback runs on
	 * that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Trials count from 0 and retry while below this, so a resource gets at most three attempts
	 * (trials 0, 1 and 2).
	 */
	public static final int MAX_TRIALS = 2;

	private static final String TAG = AbstractCachedResourceDownloader.class.getName();

	/**
	 * Callback for asynchronously retrieved requests
	 * 
	 * @param <TIdentifier>
	 *            type of request used to identify inidividual raw requests.
	 * @param <TResource>
	 *            type of the resource itself
	 */
	public interface ResourceReadyCallback<TIdentifier, TResource> {
		public void onResourceReady(TIdentifier identifier, TResource resource);
	}

	/********************************************
	 * Internals
	 ********************************************/

	private final LruCache<TIdentifier, TResource> cache = new LruCache<TIdentifier, TResource>(4096);

	// sorted queue for internal download tasks
	private static final AtomicLong TASK_SEQUENCE = new AtomicLong();
	/**
	 * Ordered by AsyncTask.compareTo, which puts the newest task first, so recent requests are
	 * served before older ones.
	 */
	private final PriorityBlockingQueue<Runnable> providerQueue = new PriorityBlockingQueue<Runnable>();
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 200, TimeUnit.MILLISECONDS, providerQueue, new ThreadPoolExecutor.DiscardOldestPolicy());

	public AbstractCachedResourceDownloader() {
		// With all core threads already running, execute() always goes through the priority queue.
		// Otherwise the first tasks would start directly, outside the ordering.
		executor.prestartAllCoreThreads();
	}

	public class AsyncTask implements Runnable, Comparable<AsyncTask> {
		private final TIdentifier identifier;
		private final int trial;
		/**
		 * The counter is static, so sequences are unique across all downloaders and grow in
		 * creation order.
		 */
		private final long sequence = TASK_SEQUENCE.getAndIncrement();

		public AsyncTask(TIdentifier identifier, int trial) {
			this.identifier = identifier;
			this.trial = trial;
		}

		/**
		 * An OutOfMemoryError empties the whole cache and leaves resource null, which counts as a
		 * failed trial.
		 */
		public void run() {
			TResource resource = null;
			try {
				resource = asyncDownloadResource(identifier);
			} catch (OutOfMemoryError e) {
				cache.evictAll();
			}

			// mark the resources as fetched
			requestedQueue.removeFromSet(identifier);

			// The identifier has already left the requested set, so retry() can queue it again
			// instead of being skipped as a duplicate.
			if (resource == null) {
				if (trial < MAX_TRIALS) {
					retry(trial);
				}
			} else {
				cache.put(identifier, resource);
				// Only successful downloads notify. After the last failed trial, callbacks stay
				// registered until a later success for the same identifier.
				onResourceReady(identifier, resource);
			}

		}

		private void retry(int trial) {
			Log.d(TAG, "Scheduling task for repeated execution: " + identifier);
			enqueueResourceRequest(identifier, ++trial);
		}

		/**
		 * A newer sequence sorts first. Equal identifiers compare as 0 whatever their sequence.
		 */
		public int compareTo(AsyncTask other) {
			if (other.identifier == null && this.identifier == null) {
				return 0;
			} else {
				if (other.identifier == null) {
					return 1;
				} else if (other.identifier.equals(this.identifier)) {
					return 0;
				} else {
					return this.sequence >= other.sequence ? -1 : 1;
				}
			}
		}

		/**
		 * Sequence is part of equality, so two tasks for one identifier are never equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
			result = prime * result + (int) (sequence ^ (sequence >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			@SuppressWarnings("rawtypes")
			AsyncTask other = (AsyncTask) obj;
			if (!getOuterType().equals(other.getOuterType())) return false;
			if (identifier == null) {
				if (other.identifier != null) return false;
			} else if (!identifier.equals(other.identifier)) return false;
			if (sequence != other.sequence) return false;
			return true;
		}

		private AbstractCachedResourceDownloader getOuterType() {
			return AbstractCachedResourceDownloader.this;
		}

	}

	/********************************************
	 * Abstract/overridables
	 ********************************************/
	protected abstract TResource asyncDownloadResource(TIdentifier identifier);

	/********************************************
	 * Implementation
	 ********************************************/

	/**
	 * Called when the resource is ready
	 * 
	 * @param identifier
	 * @param data
	 */
	private void onResourceReady(final TIdentifier identifier, final TResource data) {
		notifyCallbacks(identifier, data);
	}

	/**
	 * Notify callback registered for the particular resource given by <code>identifier</code> that the resource is now
	 * available <code>data</code>.
	 * 
	 * @param identifier
	 * @param data
	 */
	private void notifyCallbacks(final TIdentifier identifier, final TResource data) {
		// The list is taken out of the map before posting, so each registered callback fires once
		// and later requests start a fresh list.
		synchronized (this) {
			if (listeners.containsKey(identifier)) {
				final List<ResourceReadyCallback<TIdentifier, TResource>> callbacks = listeners.get(identifier);
				listeners.remove(identifier);
				handler.post(new Runnable() {
					public void run() {
						for (ResourceReadyCallback<TIdentifier, TResource> callback : callbacks) {
							callback.onResourceReady(identifier, data);
						}
					}
				});
			}

		}

	}

	/**
	 * Load data for the <code>identifier</code> asynchronously, given provided callback.
	 * 
	 * @param identifier
	 * @param callback
	 */
	public void getResourceAsync(final TIdentifier identifier, final ResourceReadyCallback<TIdentifier, TResource> callback) {
		Validator.throwIllegalArgumentExceptionIfNull(identifier, "identifier");
		Validator.throwIllegalArgumentExceptionIfNull(callback, "callback");
		synchronized (this) {
			// Registering before the cache lookup means even a cache hit reaches the callback
			// through the handler, never inline on the calling thread.
			registerCallback(identifier, callback);
			TResource data = cache.get(identifier);
			// If the identifier is already queued, enqueueResourceRequest does nothing and this
			// callback waits on that request.
			if (data == null) {
				// not in cache, continue
				enqueueResourceRequest(identifier, 0);
			} else {
				// send data to listener, it's already in cache
				notifyCallbacks(identifier, data);
			}
		}
	}

	/**
	 * Get the resource synchronously. Might return <code>null</code> if the resource is not available. <br>
	 * <br>
	 * It's better to use {@link #getResourceAsync(TIdentifier, ResourceReadyCallback)} in order to avoid blocking user
	 * interface and let the manager do the work.
	 * 
	 * @param identifier
	 * @return
	 */
	public TResource getResourceSync(TIdentifier identifier) {
		Validator.throwIllegalArgumentExceptionIfNull(identifier, "identifier");
		synchronized (this) {
			// Reads the cache only. A miss returns null and starts no download.
			return cache.get(identifier);
		}
	}

	/**
	 * Register a callback for given identifier. Careful: callback is not actually invoked until a resource becomes
	 * available and the request is taken by worker thread
	 * 
	 * @param identifier
	 * @param callback
	 */
	private void registerCallback(TIdentifier identifier, ResourceReadyCallback<TIdentifier, TResource> callback) {
		// Callers hold the lock on this. The same callback added twice is called twice.
		List<ResourceReadyCallback<TIdentifier, TResource>> identifierListeners;
		if (this.listeners.containsKey(identifier)) {
			identifierListeners = this.listeners.get(identifier);

		} else {
			identifierListeners = new LinkedList<ResourceReadyCallback<TIdentifier, TResource>>();
			this.listeners.put(identifier, identifierListeners);

		}
		identifierListeners.add(callback);
	}

	/**
	 * Start an asynchronous task to obtain the resource
	 * 
	 * @param identifier
	 * @param trial
	 */
	private void enqueueResourceRequest(TIdentifier identifier, int trial) {

		synchronized (this) {
			// At most one queued task per identifier. Repeated requests only add callbacks.
			if (!requestedQueue.isQueued(identifier)) {
				requestedQueue.addToQueue(identifier);
				if (!executor.isShutdown()) {
					executor.execute(new AsyncTask(identifier, trial));
				}
			}

		}

	}

}
