// Stand-in for the Bukkit API's JavaPlugin (see README).
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Unlike Bukkit, JavaPluginLoader assigns description directly, before onEnable; getName needs it
 * set.
 */
public abstract class JavaPlugin implements Plugin {

	PluginDescriptionFile description;

	public void onEnable() {
	}

	public final String getName() {
		return description.getName();
	}

	public final PluginDescriptionFile getDescription() {
		return description;
	}
}
