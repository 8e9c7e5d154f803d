// Stand-in for the Bukkit API's BukkitTask (see README).
package org.bukkit.scheduler;

public interface BukkitTask {
}
