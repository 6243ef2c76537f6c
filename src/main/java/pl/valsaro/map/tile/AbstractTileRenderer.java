/*
 * Draws map tiles from a shared bitmap cache and fetches missing ones in the background. render
 * draws a cached tile if there is one, else part of a cached ancestor up to three levels up, else
 * the loading bitmap, and then queues the tile. Each request becomes an AsyncRenderTask in a
 * four-thread pool whose priority queue runs lower levels first and, within a level, newer
 * requests first. A task calls the subclass's asyncRenderTile, drops the position from the request
 * set, stores the result unless the tile is already cached and notifies the callback. shutdown and
 * restart only pause and resume the workers.
 */
package pl.valsaro.map.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import pl.valsaro.map.MapType;

public abstract class AbstractTileRenderer {

	/**
	 * One background request for a tile; its sequence number ranks it among tasks of the same
	 * level.
	 */
	private class AsyncRenderTask implements Runnable,
			Comparable<AsyncRenderTask> {

		private static final int PRIME = 31;

		private final TileSignature position;
		private final long sequence;

		public AsyncRenderTask(final TileSignature position) {
			sequence = TASK_SEQUENCE.getAndIncrement();
			this.position = position;
		}

		/**
		 * Ordering for the priority queue, which runs the smallest task first. Example: level 3
		 * against level 5 gives 3 - 5 = -2, so level 3 runs first. At equal levels, sequence 7
		 * against 4 gives -1, so the newer request runs first. Tasks for equal positions compare
		 * as 0.
		 */
		@Override
		public int compareTo(final AsyncRenderTask anotherTask) {

			if (anotherTask.position == null && position == null) {
				return 0;
			}
			if (anotherTask.position == null) {
				return 1;
			}
			if (anotherTask.position.equals(position)) {
				return 0;
			}
			if (anotherTask.position.getLevel() != position.getLevel()) {
				return position.getLevel() - anotherTask.position.getLevel();
			}
			return sequence >= anotherTask.sequence ? -1 : 1;
		}

		@Override
		public void run() {
            TileCache cache = null;
            try {
                // An OutOfMemoryError from rendering empties the whole cache and leaves cache
                // null, so nothing is stored.
                cache = asyncRenderTile(position);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "asyncRenderTile - OutOfMemoryError");
                tilesCache.evictAll();
            }
			// The position leaves the request set, so a tile that failed is requested again by
			// render() the next time the view draws it, not queued again at once.
			requestedQueue.removeFromSet(position);
			if (cache != null) {
				// Locks the same monitor as render and keeps an entry that is already cached
				// instead of replacing it; the callback is still called.
				synchronized (tilesCache) {
					if (tilesCache.get(position) == null) {
						tilesCache.put(position, cache);
					}
				}
				// The listener is called on the worker thread, not on the thread that draws.
				postInvalidateTile(position);
			}

		}

		/**
		 * Uses the renderer, the position and the sequence; because each task takes its own
		 * sequence number, separately created tasks never compare equal.
		 */
		@Override
		public int hashCode() {
			final int prime = PRIME;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result
					+ (position == null ? 0 : position.hashCode());
			result = prime * result + (int) (sequence ^ (sequence >>> 32));
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final AsyncRenderTask other = (AsyncRenderTask) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (position == null) {
				if (other.position != null) {
					return false;
				}
			} else if (!position.equals(other.position)) {
				return false;
			}
			if (sequence != other.sequence) {
				return false;
			}
			return true;
		}

		private AbstractTileRenderer getOuterType() {
			return AbstractTileRenderer.this;
		}

	}

	/**
	 * Thread pool whose workers wait in beforeExecute while paused. A task already taken from the
	 * queue waits there and runs after resume, and tasks already running are not stopped.
	 */
	private final class PausableThreadPoolExecutor extends
			ThreadPoolExecutor {
		private final ReentrantLock pauseLock = new ReentrantLock();
		private final Condition unpaused = pauseLock.newCondition();
		private boolean isPaused;

		public PausableThreadPoolExecutor(final int corePoolSize,
				final int maximumPoolSize, final long keepAliveTime,
				final TimeUnit unit, final BlockingQueue<Runnable> workQueue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		}

		public PausableThreadPoolExecutor(final int corePoolSize,
				final int maximumPoolSize, final long keepAliveTime,
				final TimeUnit unit, final BlockingQueue<Runnable> workQueue,
				final RejectedExecutionHandler handler) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
					handler);
		}

		public PausableThreadPoolExecutor(final int corePoolSize,
				final int maximumPoolSize, final long keepAliveTime,
				final TimeUnit unit, final BlockingQueue<Runnable> workQueue,
				final ThreadFactory threadFactory) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
					threadFactory);
		}

		public PausableThreadPoolExecutor(final int corePoolSize,
				final int maximumPoolSize, final long keepAliveTime,
				final TimeUnit unit, final BlockingQueue<Runnable> workQueue,
				final ThreadFactory threadFactory,
				final RejectedExecutionHandler handler) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
					threadFactory, handler);
		}

		@Override
		protected void beforeExecute(final Thread t, final Runnable r) {
			super.beforeExecute(t, r);
			pauseLock.lock();
			try {
				while (isPaused) {
					unpaused.await();
				}
			} catch (final InterruptedException ie) {
				// Restores the interrupt flag after an interrupted wait; the task then runs even
				// if the pool is still paused.
				t.interrupt();
			} finally {
				pauseLock.unlock();
			}
		}

		public void pause() {
			pauseLock.lock();
			try {
				isPaused = true;
			} finally {
				pauseLock.unlock();
			}
		}

		public void resume() {
			pauseLock.lock();
			try {
				isPaused = false;
				unpaused.signalAll();
			} finally {
				pauseLock.unlock();
			}
		}
	}

	/**
	 * Told when a tile has been stored in the cache, so the view can redraw that tile.
	 */
	public interface InvalidateTileListener {
		public void onInvalidateTile(TileSignature signature);
	}


	private static final String TAG = AbstractTileRenderer.class.getSimpleName();
	private static final int THREE_LEVELS_UP = 3;

	private static final AtomicLong TASK_SEQUENCE = new AtomicLong();

	private final int minLevel;

	private final int maxLevel;

	/**
	 * Positions with a pending task; it is used only to skip duplicate requests, while the run
	 * order comes from providerQueue.
	 */
	private final TileRenderQueue<TileSignature> requestedQueue = new TileRenderQueue<TileSignature>();

	private final PausableThreadPoolExecutor renderTaskexecutor;

	private final PriorityBlockingQueue<Runnable> providerQueue;

	private boolean antialiased = false;

	private final TilesRluCache tilesCache;
	private final RectF drawRect = new RectF();
	private int tileWidth;
	private int tileHeight;
	private float level;
	private InvalidateTileListener callback;

	public AbstractTileRenderer(final int minLevel, final int maxLevel,
			final int cacheSize) {
		this(minLevel, maxLevel, new TilesRluCache(cacheSize));
	}

	public AbstractTileRenderer(final int minLevel, final int maxLevel) {
		this(minLevel, maxLevel, new TilesRluCache(1024 * 1024 * 4));
	}

	public AbstractTileRenderer(final int minLevel, final int maxLevel,
			final TilesRluCache tilesCache) {

		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		this.tilesCache = tilesCache;

		providerQueue = new PriorityBlockingQueue<Runnable>();
		// Core and maximum size are both 4, and all core threads start at once. Every execute
		// therefore puts its task into the priority queue instead of handing it straight to a new
		// thread, which would bypass the ordering.
		renderTaskexecutor = new PausableThreadPoolExecutor(
				4,
				4,
				200, TimeUnit.MILLISECONDS, providerQueue,
				new ThreadPoolExecutor.DiscardOldestPolicy());
		renderTaskexecutor.prestartAllCoreThreads();
	}

	public int getMinLevel() {
		return minLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	protected void setTilesSize(final int width, final int height) {
		tileWidth = width;
		tileHeight = height;
	}

	public void setLevel(final float level) {
		this.level = level;
	}

	public float getLevel() {
		return level;
	}

	/**
	 * Floors, so 2.75 gives 2 and -0.5 gives -1.
	 */
	public int getLevelFloor() {
		return (int) Math.floor(level);
	}

	public float getLevelTrunk() {
		return level - getLevelFloor();
	}

	public static double getScaleFromLevel(float level,
			final int minZoomLevel, final int maxZoomLevel) {
		level = Math.min(Math.max(level, minZoomLevel), maxZoomLevel);
		int intLevel = (int) Math.floor(level);
		final double resLevel = level - intLevel;

		// Level 2, floorScale = 2^(18-2) = 65536
		final double floorScale = Math.pow(2, maxZoomLevel - intLevel);
		// Divides the floor scale by 1 + fraction. With max 18, level 2.5 gives 65536 / 1.5 ≈
		// 43690.67 and level 3 gives 32768.
		return floorScale / (resLevel + 1);
	}

	public boolean isAntialiased() {
		return antialiased;
	}

	public void setAntialiased(boolean antialiased) {
		this.antialiased = antialiased;
	}

	public void setCallback(final InvalidateTileListener callback) {
		this.callback = callback;
	}

	/**
	 * Empties the cache and forgets pending positions; tasks already in the pool still run and may
	 * store their tiles again.
	 */
	public void clear() {
		tilesCache.evictAll();
		requestedQueue.clear();
	}

	/**
	 * Holds the cache lock for the whole draw, so a worker cannot insert a tile midway. Each grid
	 * step is the bitmap size times scale.
	 */
	public void render(final TileSignature position, final Canvas canvas,
			final float scale) {
		synchronized (tilesCache) {
			final TileCache cache = tilesCache.get(position);
			if (cache == null) {
				final TileCache parent = getAncestorOfCacheItem(position,
						THREE_LEVELS_UP);
				if (parent == null) {
					renderLoadingBitmap(canvas, getLoadingBitmap(), position,
							scale);
				} else {
					parent.drawForChildCachedBitmap(position, canvas,
							antialiased, scale);
				}
				// The tile itself is requested after its missing ancestors, so it gets a later
				// sequence.
				enqueueTileRequest(position);
			} else {
				cache.drawCachedBitmap(canvas, antialiased, scale);
			}
		}
	}

	/**
	 * Places the bitmap at column x and row y of a grid whose cells are the bitmap size times
	 * scale. Example: x = 3, scale 0.5 and width 256 give left 384 and right 512.
	 */
	private void renderLoadingBitmap(final Canvas canvas, Bitmap bitmap,
			final TileSignature position, final float scale) {
		drawRect.left = position.getX() * scale * bitmap.getWidth();
		drawRect.top = position.getY() * scale * bitmap.getHeight();
		drawRect.right = (position.getX() + 1) * scale * bitmap.getWidth();
		drawRect.bottom = scale * (position.getY() + 1) * bitmap.getHeight();

		canvas.drawBitmap(bitmap, null, drawRect, null);
	}

	/**
	 * Locked on the renderer so that the check and the add cannot interleave between threads. The
	 * position stays in the set until its task finishes, so render calls made in between queue
	 * nothing.
	 */
	private void enqueueTileRequest(final TileSignature position) {
		synchronized (this) {
			if (!requestedQueue.isQueued(position)) {
				requestedQueue.addToQueue(position);
				// pause does not shut the pool down, so while paused, requests still queue and
				// wait.
				if (!renderTaskexecutor.isShutdown()) {
					renderTaskexecutor.execute(new AsyncRenderTask(position));
				}
			}
		}
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	private void postInvalidateTile(final TileSignature position) {
		if (callback != null) {
			callback.onInvalidateTile(position);
		}
	}

	/**
	 * Checks up to levelsUp ancestors, starting at the parent and never going below the min level.
	 * Every missing ancestor is requested, and the first cached one is returned. Example: tile
	 * level 7, levelsUp 3 checks levels 6, 5 and 4.
	 */
	private TileCache getAncestorOfCacheItem(final TileSignature position,
			int levelsUp) {
		int i = position.getLevel() - 1;
		while (levelsUp > 0 && i >= getMinLevel()) {
			final TileSignature nextSimplerPosition = position
					.getAncestorSignature(i);
			levelsUp--;
			synchronized (this) {
				final TileCache parentImage = tilesCache.get(nextSimplerPosition);
				if (parentImage == null) {
					enqueueTileRequest(nextSimplerPosition);
				} else {
					return parentImage;
				}
			}
			i--;
		}
		return null;
	}

	/**
	 * Wakes the workers held by shutdown; queued tasks then run in priority order.
	 */
	public void restart() {
		renderTaskexecutor.resume();
	}

	/**
	 * Pauses the workers without ending the pool, so queued tasks are kept and enqueueTileRequest
	 * still adds new ones.
	 */
	public void shutdown() {
		renderTaskexecutor.pause();
	}

	protected abstract TileCache asyncRenderTile(TileSignature position);

	public Bitmap getLoadingBitmap() {
		return null;
	}

	/**
	 * 2^level tiles per axis; level 3 gives 8.
	 */
	public int getTilesCountX(final int level) {
		return 1 << level;
	}

	public int getTilesCountY(final int level) {
		return 1 << level;
	}

	public abstract void setType(MapType type);
}
