// Stand-in for the Bukkit API's Bukkit class (see README): hands on to the stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Server;

public final class Bukkit {

	public static PluginCommand getPluginCommand(String name) {
		return Server.commands.get(name.toLowerCase());
	}

	public static PluginManager getPluginManager() {
		return Server.plugins::get;
	}

	public static BukkitScheduler getScheduler() {
		return Server.scheduler;
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return Server.players;
	}
}
