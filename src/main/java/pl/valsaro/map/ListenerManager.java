package pl.valsaro.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class simplifying listener management. In this class there are no thread synchronizations - this should be handled by subclass.
 * 
 * @param <T>
 */
public class ListenerManager<T> {
	private final List<T> listeners = new ArrayList<T>();
	private int maxListeners;

	/**
	 * Manager of listeners. You can add it as delegate to your listener, then making some method call in the manager it is propagated to all assigned listeners.
	 * 
	 * @param maxListeners
	 *            maximum number of listeners (-1 if there is no maximum), 1 for one listener etc.
	 */
	public ListenerManager(int maxListeners) {
		this.maxListeners = maxListeners;
	}

	/**
	 * Constructor initializing listener manager with <em>infinite</em> listeners.
	 */
	public ListenerManager() {
		this(-1);
	}

	public void addListener(T listener) {
		// -1 means no limit. Any other value caps the count, so 0 rejects every add. Duplicates
		// are allowed.
		if (maxListeners != -1 && (listeners.size() >= maxListeners)) {
			throw new IllegalStateException("Cannot add another listner - limit is " + maxListeners);
		}
		listeners.add(listener);
	}

	public boolean removeListener(T listener) {
		// Removes only the first matching entry.
		return listeners.remove(listener);
	}

	protected T getFirstListener() {
		if (!listeners.isEmpty())
			return listeners.get(0);
		return null;
	}

	protected Iterator<T> getListenersIterator() {
		// Iterates the live list, so adding or removing listeners during iteration throws
		// ConcurrentModificationException.
		return listeners.iterator();
	}
}
