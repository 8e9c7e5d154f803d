// Stand-in for the Bukkit server's plug-in loader (see README): reads plugin.yml from the class
// loader, creates the main class, registers the plug-in and its commands, then enables it.
package org.bukkit.plugin.java;

import java.io.InputStream;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.Server;

public final class JavaPluginLoader {

	public static Plugin load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.description = description;
		Server.plugins.put(description.getName(), plugin);
		for (String name : description.getCommands().keySet()) {
			Server.commands.put(name.toLowerCase(), new PluginCommand());
		}
		plugin.onEnable();
		return plugin;
	}
}
