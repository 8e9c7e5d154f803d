// Stand-in for the Bukkit server's scheduler (see README): counts ticks and runs the repeating
// tasks that are due, the asynchronous ones off the server thread.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Scheduler implements BukkitScheduler {

	private static final class Task implements BukkitTask {
		final int id;
		final Runnable runnable;
		final boolean async;
		final long period;
		long next;

		Task(int id, Runnable runnable, boolean async, long next, long period) {
			this.id = id;
			this.runnable = runnable;
			this.async = async;
			this.next = next;
			this.period = period;
		}
	}

	private final List<Task> tasks = new CopyOnWriteArrayList<>();
	private final ExecutorService async = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});
	private long current;
	private int lastId;

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return add(task, false, delay, period).id;
	}

	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return add(task, true, delay, period);
	}

	private Task add(Runnable runnable, boolean async, long delay, long period) {
		Task task = new Task(++lastId, runnable, async, current + delay, period);
		tasks.add(task);
		return task;
	}

	public void cancelTask(int taskId) {
		tasks.removeIf(task -> task.id == taskId);
	}

	/** Advances the server by one tick: each task that is due runs, and again a period later. */
	public void tick() {
		current++;
		for (Task task : tasks) {
			if (task.next <= current) {
				task.next = current + task.period;
				if (task.async) {
					async.execute(task.runnable);
				} else {
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	void reset() {
		tasks.clear();
		current = 0;
	}
}
