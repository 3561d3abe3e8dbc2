/*
 * Keeps one shared instance per JVM that totals elapsed milliseconds and run counts for each task
 * name. `startTask` stores a start time and `stopTask` adds the time since then; `addMillis` can
 * also add a time directly. `printTimes` reports each task's total and average, and `reset` clears
 * all three tables. The methods that change state are synchronized on the class, so concurrent
 * callers cannot interleave updates.
 */
package edu.columbia.ais.portal.cms.tests;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimeKeeper extends BaseTest {

	protected static TimeKeeper _instance;
	protected Hashtable times = new Hashtable();
	protected Hashtable starts = new Hashtable();
	protected Hashtable iterations = new Hashtable();

	protected TimeKeeper() {
	}

	protected static synchronized TimeKeeper instance() {
		if (_instance == null) _instance = new TimeKeeper();
		return _instance;
	}

	public static synchronized void startTask(String task) {
		if (instance().starts.containsKey(task))
			System.out.println ("Task "+task+" already in progress");
		// Starting a task that is already running only prints a warning, then replaces the earlier
		// start time.
		instance().starts.put(task,new Long(System.currentTimeMillis()));
	}

	public static synchronized void stopTask(String task) {
		if (!instance().starts.containsKey(task))
			System.out.println ("Task "+task+" not in progress");
		Long st = (Long) instance().starts.get(task);
		// Stopping a task that was never started prints a warning and records nothing.
		if (st != null) {
			addMillis(System.currentTimeMillis()-st.longValue(), task);
			instance().starts.remove(task);
		}
	}

	public static synchronized void addMillis(long millis, String task) {
		Long time = (Long)instance().times.get(task);
		Long iters = (Long)instance().iterations.get(task);
		long newTime; long iter;
		// The times and iterations tables are always updated together, so a stored time means a
		// stored count exists.
		if (time == null) {
			newTime = millis;
			iter = 1;
		} else {
			newTime = millis + time.longValue();
			iter = iters.longValue() + 1;
		}
		instance().iterations.put(task, new Long(iter));
		instance().times.put(task, new Long(newTime));
	}

	public static synchronized void reset() {
		instance().starts.clear();
		instance().times.clear();
		instance().iterations.clear();
	}
	
	/** Expensive operation! */
	public static void printMemory() {
		// Requests a garbage collection first, so that total minus free memory reflects objects
		// that are still reachable.
		System.gc();
		long free = Runtime.getRuntime().freeMemory();
		long alloc = Runtime.getRuntime().totalMemory();
		System.out.println("Currently used memory = " +
		   (alloc - free) + " out of " + alloc);
	}

	public static void printTimes() {
		Enumeration keys = instance().times.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			long time = ((Long) instance().times.get(key)).longValue();
			long iters = ((Long) instance().iterations.get(key)).longValue();
			// Uses integer division and each count is at least 1, so 10 ms over 3 iterations
			// prints 3 per iteration.
			echo(key+" took "+time+" milliseconds for "+iters+" iterations, or "+
				(time/iters)+" per iteration");
		}
	}
}
