package cnt.forcom.utils;

import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared timer thread; the tasks are kept by owner, so an owner cancels all of its own at once.
 */
public class TimerPool {

	private static final Timer timer = new Timer("TimerPool", true);
	private static final Map<Object, List<TimerTask>> tasks = new IdentityHashMap<Object, List<TimerTask>>();

	/**
	 * Runs the task after delay ms, then every period ms. Throws IllegalStateException for a task
	 * that was already scheduled or cancelled.
	 */
	public static synchronized void addTimer(Object owner, TimerTask task, long delay, long period) {
		timer.schedule(task, delay, period);
		List<TimerTask> list = tasks.get(owner);
		if (list == null) {
			list = new LinkedList<TimerTask>();
			tasks.put(owner, list);
		}
		list.add(task);
	}

	public static synchronized void delTimer(Object owner) {
		List<TimerTask> list = tasks.remove(owner);
		if (list != null) {
			for (TimerTask task : list) {
				task.cancel();
			}
			timer.purge();
		}
	}
}
