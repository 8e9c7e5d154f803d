// Stand-in for the Bukkit API's PluginManager (see README).
package org.bukkit.plugin;

public interface PluginManager {

	Plugin getPlugin(String name);
}
