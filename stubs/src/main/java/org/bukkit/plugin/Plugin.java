// Stand-in for the Bukkit API's Plugin (see README).
package org.bukkit.plugin;

public interface Plugin {

	String getName();

	PluginDescriptionFile getDescription();
}
