/*
 * Threads created here join the group KeyRing.getThreadGroup returns for the creating thread.
 */
package fendato.util;

import fendato.report.internal.KeyRing;

public class GroupedThread extends Thread {
	public GroupedThread() {
		super(KeyRing.getThreadGroup(Thread.currentThread()),
			"GroupedThread");
	}

	public GroupedThread(Runnable r) {
		super(KeyRing.getThreadGroup(Thread.currentThread()), r);
	}
}
