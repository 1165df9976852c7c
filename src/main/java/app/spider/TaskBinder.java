/*
 * Abstract queue mode that keeps listeners grouped by action and leaves building the queue manager
 * to subclasses.
 */
package app.spider;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 按动作注册事件监听器
 */
public abstract class TaskBinder implements QueueMode {
	protected Map<SpiderAction, List<SpiderListener>> listeners = new EnumMap<SpiderAction, List<SpiderListener>>(
			SpiderAction.class);

	public void register(SpiderAction action, SpiderListener listener) {
		List<SpiderListener> list = listeners.get(action);
		// Creates the list on an action's first registration, and registering the same listener
		// twice stores it twice.
		if (list == null) {
			list = new ArrayList<SpiderListener>();
			listeners.put(action, list);
		}
		list.add(listener);
	}

	protected abstract QueueManager createScheduler();
}
