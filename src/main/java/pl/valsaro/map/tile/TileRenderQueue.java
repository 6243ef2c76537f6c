/*
 * Set of pending items, with each operation locked on the instance. Despite the name, it keeps no
 * order, and adding an item that is already present changes nothing.
 */
package pl.valsaro.map.tile;

import java.util.HashSet;
import java.util.Set;

public class TileRenderQueue<T> {

	private final Set<T> requestQueueSet = new HashSet<T>();

	public void addToQueue(final T position) {
		synchronized (this) {
			requestQueueSet.add(position);
		}
	}

	public boolean removeFromSet(final T position) {
		synchronized (this) {
			return requestQueueSet.remove(position);
		}
	}

	public boolean isQueued(final T position) {
		synchronized (this) {
			return requestQueueSet.contains(position);
		}
	}

	public void clear() {
		synchronized (this) {
			requestQueueSet.clear();
		}
	}

}
