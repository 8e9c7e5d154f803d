/*
 * Handles the plugin's in-game admin command, which edits the per-message YAML files under the
 * messages folder and the shared config.yml. onCommand branches on the first argument. Most
 * subcommands resolve a message file through messageFile, load it with YamlConfiguration, change
 * one key, save it back and report to the player. Most edits only change files on disk, so the
 * replies tell players to run reload, which clears Main.am and calls Main.loadStats; soundnotify
 * and prefix also update Main's static fields at once. Only players with eam.edit get past the
 * first checks, and console senders just get a printed notice.
 */
package de.rennetro.eam.commands;

import de.rennetro.eam.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class COMMAND_Main implements CommandExecutor {

	/**
	 * The path is relative to the server's working directory, and each message name maps to one
	 * .yml file directly inside this folder.
	 */
	private static final File MESSAGE_FOLDER = new File("plugins/EpicAutoMessenger/messages");

	/**
	 * Returns the .yml file for a message name, or null when its canonical path leaves
	 * MESSAGE_FOLDER or cannot be resolved. For example "../config" becomes
	 * messages/../config.yml, whose canonical form is the plugin folder's config.yml, so it fails
	 * the prefix test. Callers treat null the same as a missing message.
	 */
	private static File messageFile(String name) {
		File f = new File(MESSAGE_FOLDER, name + ".yml");
		try {
			// The trailing separator stops a sibling folder such as messagesX from passing the
			// startsWith check.
			String base = MESSAGE_FOLDER.getCanonicalPath() + File.separator;
			if (!f.getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return f;
	}

	/**
	 * Returns true on every path, so Bukkit never prints the command's usage text, and every error
	 * is reported through chat instead.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player) sender;
			// Chat text uses § colour codes directly; this prefix is fixed and separate from
			// Main.basicPrefix, which setflag prefix changes.
			String prefix = "§f[§6AutoMessenger§f] ";
			if (!p.hasPermission("eam.edit")) {
				p.sendMessage(prefix + "§7You are not allowed to do this.");
			} else {
				// With no arguments the player sees the help list, and each line is built from the
				// label that was actually typed, so aliases show correctly.
				if (args.length == 0) {
					p.sendMessage(prefix + "§7AutoMessage-Commands:");
					p.sendMessage("      §8- §7/" + label + " create <AutoMessageName>");
					p.sendMessage("      §8- §7/" + label + " remove <AutoMessageName>");
					p.sendMessage("      §8- §7/" + label + " setflag <Flag> <AutoMessageName> <Option>");
					p.sendMessage("      §8- §7/" + label + " flaglist");
					p.sendMessage("      §8- §7/" + label + " flaginfo <Flag>");
					p.sendMessage("      §8- §7/" + label + " addline <AutoMessageName> <Text>");
					p.sendMessage("      §8- §7/" + label + " removeline <AutoMessageName> <LineNumber>");
					p.sendMessage("      §8- §7/" + label + " reload");
					p.sendMessage("      §8- §7/" + label + " list");
				} else if (args[0].equalsIgnoreCase("create")) {
					if (args.length > 1) {
						// A null result means the name resolves outside the messages folder, and
						// it gets the same reply as a missing name.
						File f = messageFile(args[1]);
						if (f == null) {
							p.sendMessage(prefix + "§cPlease give the message a name.");
						} else if (f.exists()) {
							p.sendMessage(prefix + "§cA message with this name already exists.");
							p.sendMessage(prefix + "§cUse §4/" + label + " remove " + args [1] + " §cto remove it.");
						} else {
							// Hands the not-yet-existing file to Main.createNewMessage with empty
							// lists, false and "none", and the reply tells the player to reload
							// before the message is used.
							Main.createNewMessage(YamlConfiguration.loadConfiguration(f), f, new ArrayList<String>(), false, "none", new ArrayList<String>());
							p.sendMessage(prefix + "§aCreated new AutoMessage.");
							p.sendMessage(prefix + "§7Now please edit it.");
							p.sendMessage(prefix + "§7When you're finished import it with §8/" + label + " reload§7.");
						}
					} else {
						p.sendMessage(prefix + "§cPlease give the message a name.");
					}
				} else if (args[0].equalsIgnoreCase("remove")) {
					if (args.length > 1) {
						File f = messageFile(args[1]);
						if (f != null && f.exists()) {
							// Only the file is deleted here, and the reply points to reload to
							// drop the message from the game.
							f.delete();
							p.sendMessage(prefix + "§aYou removed the message.");
							p.sendMessage(prefix + "§7To remove it from the game, please use §8/" + label + " reload§7.");
						} else {
							p.sendMessage(prefix + "§cCan't find a message with this name.");
							p.sendMessage(prefix + "§7If you already removed it, please use §8/" + label + " reload§7.");
						}
					} else {
						p.sendMessage(prefix + "§cPlease give the message you want to remove a name.");
					}
				} else if (args[0].equalsIgnoreCase("setflag")) {
					if (args.length > 1) {
						if (args [1].equalsIgnoreCase("soundnotify")) {
							if (args.length > 2) {
								// Only "true" or "false" in any letter case gets through.
								// Boolean.valueOf ignores case, so "TRUE" stores true.
								if (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false")) {
									File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
									YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
									mcfg.set("soundnotify", Boolean.valueOf(args[2]));
									try {
										mcfg.save(mainconfig);
									} catch (IOException e) {
										e.printStackTrace();
									}
									// Unlike countdown, this flag takes effect immediately because
									// Main.soundnotify is updated as well as config.yml.
									Main.soundnotify = Boolean.valueOf(args[2]);
									p.sendMessage(prefix + "§aYou set the flag soundnotify to "+ Boolean.valueOf(args[2]) + ".");
								} else {
									p.sendMessage(prefix + "§8/" + label + " setflag soundnotify <True/False>");
								}
							} else {
								p.sendMessage(prefix + "§8/" + label + " setflag soundnotify <True/False>");
							}
						} else if (args[1].equalsIgnoreCase("countdown")) {
							if (args.length > 2) {
								try {
									// A value that is not a number, such as "ten", throws
									// NumberFormatException and is caught below to print usage.
									// Negative numbers are accepted, and only config.yml is
									// changed, so the reply says a restart or reload is needed.
									int seconds = Integer.parseInt(args[2]);
									File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
									YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
									mcfg.set("countdownInSeconds", seconds);
									try {
										mcfg.save(mainconfig);
									} catch (IOException e) {
										e.printStackTrace();
									}
									p.sendMessage(prefix + "§aYou set the flag countdown to " + seconds + ".");
									p.sendMessage(prefix + "§7This flag will only be used after a serverrestart or a serverreload.");
								} catch (NumberFormatException e) {
									p.sendMessage(prefix + "§8/" + label + " setflag countdown <seconds>");
								}
							} else {
								p.sendMessage(prefix + "§8/" + label + " setflag countdown <Seconds>");
							}
						} else if (args[1].equalsIgnoreCase("needpermission")) {
							// This flag needs four arguments, setflag needpermission <name>
							// <true/false>, so args[2] is the message name and args[3] the value.
							if (args.length > 3) {
								String bol = args[3];
								if (bol.equalsIgnoreCase("true") || bol.equalsIgnoreCase("false")) {
									bol = bol.toUpperCase();
									boolean need = Boolean.valueOf(bol);	
									// The target here is the message's own file, not config.yml,
									// so the flag applies per message.
									File config = messageFile(args[2]);
									if(config != null && config.exists()) {
										YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(config);
										mcfg.set("permission.needPermission", need);
										try {
											mcfg.save(config);
										} catch (IOException e) {
											e.printStackTrace();
										}
										p.sendMessage(prefix + "§aYou set the flag needPermission to " + need + ".");
										p.sendMessage(prefix + "§7This flag will only be used after a serverrestart or a serverreload (/" + label + " reload).");
									} else{
										p.sendMessage(prefix + "§cThe AutoMessage wasn't found.");
									}
								} else {
									p.sendMessage(prefix + "§8/" + label + " setflag needpermission <True/False>");
								}
							} else {
								p.sendMessage(prefix + "§8/" + label + " setflag needpermission <AutoMessageName> <True/False>");
							}
						} else if (args[1].equalsIgnoreCase("permission")) {
							if (args.length > 3) {
								String perm = args[3];
								File config = messageFile(args[2]);
								if(config != null && config.exists()) {
									YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(config);
									// Any text is stored as the permission node without checking
									// it.
									mcfg.set("permission.permissionIfNeeded", perm);
									try {
										mcfg.save(config);
									} catch (IOException e) {
										e.printStackTrace();
									}
									p.sendMessage(prefix + "§aYou set the flag Permission to " + perm + ".");
									p.sendMessage(prefix + "§7This flag will only be used after a serverrestart or a serverreload (/" + label + " reload).");
								}  else{
									p.sendMessage(prefix + "§cThe AutoMessage wasn't found.");
								}
							} else {
								p.sendMessage(prefix + "§8/" + label + " setflag permission <AutoMessageName> <Permission>");
							}
						} else if (args[1].equalsIgnoreCase("prefix")) {
							if (args.length > 2) {
								File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
								YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
								String pre = "";
								// Joins every word after the flag name with single spaces, so the
								// arguments "&6My" and "Server" become "&6My Server", and the raw
								// & codes are what config.yml stores.
								for (int i = 2; i < args.length; i++) {
								    pre = pre + args[i] + " ";
								}
								pre = pre.trim();
								mcfg.set("prefix", pre);
								try {
									mcfg.save(mainconfig);
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Only the in-memory copy is converted from & to § codes, so the
								// file keeps the & form.
								pre = ChatColor.translateAlternateColorCodes('&',pre);
								Main.basicPrefix = pre;
								p.sendMessage(prefix + "§aYou set the flag Prefix to " + pre + "§a.");
								return true;
							} else {
								p.sendMessage(prefix + "§8/" + label + " setflag prefix <Prefix>");
							}
						} else {
							p.sendMessage(prefix + "§cFlag not found.");
						}
					} else {
						p.sendMessage(prefix + "§8/" + label + " setflag <Flag> <AutoMessageName> <Option>");
					}
				} else if (args[0].equalsIgnoreCase("removeline")) {
					if (args.length > 2) {
						File config = messageFile(args[1]);
						if (config != null && config.exists()) {
							YamlConfiguration cfg = YamlConfiguration.loadConfiguration(config);
							// The player's line number is 1-based. Text that is not a number
							// returns early with the same reply as a line number that is out of
							// range.
							int i = 0;
							try {
								i = Integer.parseInt(args[2]);
							} catch (NumberFormatException e) {
								p.sendMessage(prefix + "§7Line doesn't exist.");
								return true;
							}
							// getStringList gives an empty list when the key is missing, so every
							// number is then rejected below.
							List<String> list = cfg.getStringList("lines");
				            // With three lines, values 1 to 3 pass and 0 or 4 are rejected, and
				            // "1" removes list index 0.
				            if (i < 1 || list.size() < i) {
				            	p.sendMessage(prefix + "§7Line doesn't exist.");
				            	return true;
				            }
				            list.remove(i - 1);
				            cfg.set("lines", list);
				            try {
								cfg.save(config);
				            } catch (IOException e) {
							e.printStackTrace();
				            }
				            p.sendMessage(prefix + "§7You removed a line remove the AutoMessage.");
						} else {
							p.sendMessage(prefix + "§cThe AutoMessage wasn't found.");
						}
					} else {
						p.sendMessage(prefix + "§8/" + label + " removeline <AutoMessageName> <LineNumber>");
					}
				} else if (args[0].equalsIgnoreCase("addline")) {
					if (args.length > 2) {
					    File config = messageFile(args[1]);
					    if (config != null && config.exists()) {
					    	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(config);
					    	List<String> list = cfg.getStringList("lines");
					    	String message = "";
					    	// The words from args[2] onward are rebuilt into one line with single
					    	// spaces, the same way the prefix flag builds its value.
					    	for (int i = 2; i < args.length; i++) {
					    	    message = message + args[i] + " ";
					    	}
					    	message = message.trim();
					    	// The new line always goes at the end of the list, so it gets the next
					    	// line number that removeline uses.
					    	list.add(message);
					    	cfg.set("lines", list);
					    	try {
								cfg.save(config);
					    	} catch (IOException e) {
								e.printStackTrace();
					    	}
					    	p.sendMessage(prefix + "§7You added a line to the AutoMessage.");
					    	return true;
					    } else {
					    	p.sendMessage(prefix + "§cThe AutoMessage wasn't found.");
					    }
					} else {
						p.sendMessage(prefix + "§8/" + label + " addline <AutoMessageName> <Line>");
					}
				} else if (args[0].equalsIgnoreCase("flaglist")) {
					p.sendMessage(prefix + "§7Flags:");
					p.sendMessage("  §aSoundnotify§7, §aCountdown§7, §aNeedPermission§7, §aPermission§7, §aPrefix");
				} else if (args[0].equalsIgnoreCase("reload")) {
					// Clears Main.am before calling Main.loadStats, the same step the create and
					// remove replies point players to.
					Main.am.clear();
					p.sendMessage(prefix + "§cReloading Plugin ...");
					Main.loadStats();
					p.sendMessage(prefix + "§aReload complete.");
				} else if (args[0].equalsIgnoreCase("info")) {
					if (args.length > 1) {
						File f = messageFile(args[1]);
						if (f != null && f.exists()) {
							Main.loadStats();
							YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);
							int lines = 0;
							// The lines count ends as the size of the lines list, or 0 when the
							// key is missing.
							for (String s : cfg.getStringList("lines")) {
								lines++;
							}
							p.sendMessage(prefix + "§6Name§8: §f" + args [1]);
							p.sendMessage(prefix + "§6Lines§8: §f" + lines);
							p.sendMessage(prefix + "§6Flags§8:");
							p.sendMessage("    §fneedPermission §7: §f" + cfg.getBoolean("permission.needPermission"));
							p.sendMessage("    §fPermission §7: §f" + cfg.getString("permission.permissionIfNeeded"));
							return true;
						} else {
							p.sendMessage("§cError while searching the message. Did you write the name correctly?");
						}
					} else {
						p.sendMessage(prefix + "§cPlease give the message a name.");
					}
				} else if (args[0].equalsIgnoreCase("flaginfo")) {
					if (args.length > 1) {
						// flaginfo only prints usage and a short description for each flag, and
						// reads or writes nothing.
						if (args[1].equalsIgnoreCase("soundnotify")) {
							p.sendMessage(prefix + "§8/" + label + " setflag soundnotify <True/False>");
							p.sendMessage(prefix + "§7If its true the player hears a sound when he gets a message.");
						} else if (args[1].equalsIgnoreCase("countdown")) {
							p.sendMessage(prefix + "§8/" + label + " setflag countdown <Seconds>");
							p.sendMessage(prefix + "§7Set the countdown in seconds between two messages.");
						} else if (args[1].equalsIgnoreCase("needpermission")) {
							p.sendMessage(prefix + "§8/" + label + " setflag needpermission <Message> <True/False>");
							p.sendMessage(prefix + "§7If it is true the player need a permission to get the message.");
						} else if (args[1].equalsIgnoreCase("permission")) {
							p.sendMessage(prefix + "§8/" + label + " setflag permission <Message> <Permission>");
							p.sendMessage(prefix + "§7Set the permission need for a message.");
							p.sendMessage(prefix + "§7NeedPermission must be enabled.");
						} else if (args[1].equalsIgnoreCase("prefix")) {
							p.sendMessage(prefix + "§8/" + label + " setflag prefix <Prefix>");
							p.sendMessage(prefix + "§7Set the prefix for all AutoMessages.");
						} else {
							p.sendMessage(prefix + "§cFlag not found.");
						}
					} else {
						p.sendMessage(prefix + "§cFlag not found.");
					}
				} else if (args[0].equalsIgnoreCase("list")) {
					Main.loadStats();
					p.sendMessage(prefix + "§7Folgende AutoMessages existieren:");
					// Every entry in the messages folder is listed with ".yml" stripped from its
					// name, so a file named a.yml shows as a.
					File o = new File("plugins/EpicAutoMessenger/messages");
					for (File f : o.listFiles()) {
						p.sendMessage("      §8- §7" + f.getName().replace(".yml", ""));
					}
				} else {
					p.sendMessage(prefix + "§7Unknown argument.");
				}
			}
		} else {
			// Console and other non-player senders only get this line on standard output, and
			// nothing is changed.
			System.out.println("[EpicAutoMessenger] I'm sorry, but you can only use this command ingame.");
		}
		return true;
	}
}
