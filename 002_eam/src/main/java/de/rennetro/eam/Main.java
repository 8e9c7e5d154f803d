/*
 * Bukkit plugin entry point: on enable it creates the plugin folder with two example message
 * files, a default config.yml and an empty language.yml, then loads them into static fields.
 * loadStats turns each message file into an AutoMessage and reads the prefix, interval and sound
 * flag from config.yml. The countdown starts with the loaded interval, so loadStats has to run
 * before startCountdown. The public static fields are shared with the command and countdown
 * classes.
 */
package de.rennetro.eam;

import de.rennetro.eam.commands.COMMAND_Main;
import de.rennetro.eam.countdowns.COUNTDOWN_MessengerCountdown;
import de.rennetro.eam.utils.AutoMessage;
import de.rennetro.eam.utils.Metrics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	public static int countdowninseconds;
	public static String basicPrefix = "Error in the prefix!";
	public static boolean soundnotify = false;
	/**
	 * Rebuilt by every loadStats call, with one entry per file in the messages folder.
	 */
	public static List<AutoMessage> am = new ArrayList<AutoMessage>();
	public static List<String> flag = new ArrayList<String>();
	public static int count = 0;

	@Override
	public void onEnable() {
		File mainfolder = new File("plugins/EpicAutoMessenger");
		if(!mainfolder.exists()) { mainfolder.mkdir(); }
		File messagefolder = new File("plugins/EpicAutoMessenger/messages");
		// The example files are written only when the messages folder is newly created, so
		// deleting them alone does not bring them back.
		if(!messagefolder.exists()) { messagefolder.mkdir();
		File example1 = new File("plugins/EpicAutoMessenger/messages/example_message_1.yml");
		try {
			example1.createNewFile();
			YamlConfiguration cfg = YamlConfiguration.loadConfiguration(example1);
			createNewMessage(cfg, example1, getLines("&dHello World. :)","&a&lYeah, it works."), false, "none", new ArrayList<String>());
		} catch (IOException e) { e.printStackTrace(); }
		File example2 = new File("plugins/EpicAutoMessenger/messages/example_message_2.yml");
		try {
			example2.createNewFile();
			YamlConfiguration cfg = YamlConfiguration.loadConfiguration(example2);
			createNewMessage(cfg, example2, getLines("&9If you see this,","&9you have the permission 'testpermission.test'","&9and you aren't in the world city."), true, "testpermission.test", getLines("city"));
		} catch (IOException e) { e.printStackTrace(); }
		}
		File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
		if(!mainconfig.exists()) { try {
			mainconfig.createNewFile();
			YamlConfiguration cfg = YamlConfiguration.loadConfiguration(mainconfig);
			cfg.set("prefix", "&f[&6AutoMessenger&f]");
			cfg.set("countdownInSeconds", 300);
			cfg.set("soundnotify", false);
			cfg.save(mainconfig);
		} catch (IOException e) { e.printStackTrace(); }
		}
		File languageconfig = new File("plugins/EpicAutoMessenger/language.yml");
		if(!languageconfig.exists()) { try {
			languageconfig.createNewFile();
		} catch (IOException e) { e.printStackTrace(); }
		}
		// Must precede the countdown start, because countdowninseconds stays 0 until loadStats
		// reads config.yml.
		loadStats();
		COUNTDOWN_MessengerCountdown.startCountdown(countdowninseconds);
		Bukkit.getPluginCommand("epicautomessenger").setExecutor(new COMMAND_Main());
		loadMetrics();
	}

	private void loadMetrics() {
		try { new Metrics(this).start(); } catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * Writes the four keys that loadStats reads back; a failed save is printed and not rethrown.
	 */
	public static void createNewMessage(YamlConfiguration cfg, File file, List<String> lines, Boolean usepermission, String permission, List<String> worldblacklist){
		cfg.set("lines", lines);
		cfg.set("permission.needPermission", usepermission);
		cfg.set("permission.permissionIfNeeded", permission);
		cfg.set("worldBlacklist", worldblacklist);
		try { cfg.save(file); } catch (IOException e) { e.printStackTrace(); }
	}
	
	public static List<String> getLines(String...lines) {
		List<String> l = new ArrayList<String>();
		for(String s : lines) { l.add(s); }
		return l;
	}

	/**
	 * Case-insensitive linear search, so "Foo" matches a stored "foo".
	 */
	public static boolean flagExist(String flag){
		for(String s : Main.flag) { if(s.equalsIgnoreCase(flag)) { return true; } } return false;
	}

	public static void loadStats() {
		// Clearing first lets a reload replace the messages instead of appending duplicates.
		am.clear();
		File messagefolder = new File("plugins/EpicAutoMessenger/messages");
		File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
		// Every file in the folder is parsed as YAML, whatever its extension.
		for(File f : messagefolder.listFiles()) {
			YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(f);
			List<String> l = new ArrayList<String>();
			// Translates '&' codes into Bukkit colour codes, so "&a&lYeah" becomes bold green
			// text.
			for(String s : mcfg.getStringList("lines")) { l.add(ChatColor.translateAlternateColorCodes('&', s)); }
			am.add(new AutoMessage(l, mcfg.getStringList("worldBlacklist"), mcfg.getBoolean("permission.needPermission"), mcfg.getString("permission.permissionIfNeeded")));
		}
		YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
		// YamlConfiguration returns 0 when the key is missing.
		countdowninseconds = mcfg.getInt("countdownInSeconds");
		basicPrefix = mcfg.getString("prefix");
		basicPrefix = ChatColor.translateAlternateColorCodes('&', basicPrefix);
		soundnotify = mcfg.getBoolean("soundnotify");
	}
}
