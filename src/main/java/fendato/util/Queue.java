package fendato.util;

import java.util.Vector;

/**
 * A first-in, first-out queue of objects, as used by the breadth first search
 * in Graph.
 */
public class Queue {
	/**
	 * Creates an empty queue.
	 */
	public Queue() {
	}

	/**
	 * Adds an object at the tail of the queue.
	 */
	public void enqueue(Object o) {
		items.addElement(o);
	}

	/**
	 * Removes and returns the object at the head of the queue, or null if the
	 * queue is empty.
	 */
	public Object dequeue() {
		// An empty queue gives null rather than an exception. A queued null gives null too, so
		// check isEmpty to tell the two apart.
		if(items.isEmpty()) {
			return null;
		}

		Object o = items.elementAt(0);
		items.removeElementAt(0);
		return o;
	}

	/**
	 * True when the queue holds no object.
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}

	private Vector items = new Vector();
}
