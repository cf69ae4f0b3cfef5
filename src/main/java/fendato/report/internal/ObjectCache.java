/*
 * Keeps reusable clones in one Hashtable per thread, held in mapmap under each Thread; get fills
 * it lazily, remove drops one entry, and clear drops the calling thread's map.
 */
package fendato.report.internal;

import java.util.Hashtable;

/**
 * Object cache, maintains a per-thread pool of cloned objects for reuse.
 */
public class ObjectCache {
	/**
	 * Clear the cache.
	 */
	public static synchronized void clear() {
		mapmap.remove(Thread.currentThread());
	}

	public static synchronized Object get(Object obj) {
		Thread thread = Thread.currentThread();
		Hashtable map = (Hashtable) mapmap.get(thread);

		if(map == null) {
			map = new Hashtable();
			mapmap.put(thread, map);
		}

		Object obj2 = map.get(obj);

		// On a miss the argument must be Cacheable, or the cast throws; the clone is stored under
		// itself, so later calls find it only when their argument equals the clone.
		if(obj2 == null) {
			obj2 = ((Cacheable) obj).clone();
			map.put(obj2, obj2);
		}

		return obj2;
	}

	public static synchronized void remove(Object obj) {
		Thread thread = Thread.currentThread();
		Hashtable map = (Hashtable) mapmap.get(thread);

		if(map != null) {
			map.remove(obj);
		}
	}

	static Hashtable mapmap = new Hashtable();
}
