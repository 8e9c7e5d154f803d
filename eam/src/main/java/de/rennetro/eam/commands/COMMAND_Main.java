/*
 * Handles the in-game admin command for auto messages: a player with eam.edit is routed by the
 * first argument to subcommands that create or delete per-message YAML files, edit their "lines"
 * list and permission keys, change global flags in config.yml, or reload. Message files are always
 * resolved through messageFile, which keeps names inside the messages folder. The soundnotify,
 * addframe, singleprefix and prefix flags are written to disk and also copied into Main's static
 * fields, so they apply at once. Countdown and per-message flags are only saved, and are picked up
 * by reload, which clears Main.am, stops the countdown, calls Main.loadStats and restarts the
 * countdown. Every path returns true, so Bukkit never prints the command's usage text.
 */
package de.rennetro.eam.commands;

import de.rennetro.eam.Main;
import de.rennetro.eam.countdowns.COUNTDOWN_MessengerCountdown;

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

/**
 * Stateless executor; each call reads and writes the YAML files directly, so nothing is cached
 * between commands.
 */
public class COMMAND_Main implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console senders only get a line on standard output and no subcommand runs.
		if (sender instanceof Player) {
			Player player = (Player) sender;
			// This local chat prefix is fixed and independent of Main.basicPrefix, which the
			// "prefix" flag changes.
			String prefix = "§f[§6AutoMessenger§f] ";

			// The permission check comes before argument handling, so even the bare help listing
			// needs eam.edit.
			if (!player.hasPermission("eam.edit")) {
				player.sendMessage(prefix + "§7You are not allowed to do this.");
				return true;
			}
			if (args.length == 0) {
				player.sendMessage(prefix + "§7AutoMessage-Commands:");
				player.sendMessage("      §8- §7/" + label + " create <AutoMessageName>");
				player.sendMessage("      §8- §7/" + label + " remove <AutoMessageName>");
				player.sendMessage("      §8- §7/" + label + " setflag <Flag> <AutoMessageName> <Option>");
				player.sendMessage("      §8- §7/" + label + " flaglist");
				player.sendMessage("      §8- §7/" + label + " flaginfo <Flag>");
				player.sendMessage("      §8- §7/" + label + " addline <AutoMessageName> <Text>");
				player.sendMessage("      §8- §7/" + label + " removeline <AutoMessageName> <LineNumber>");
				player.sendMessage("      §8- §7/" + label + " reload");
				player.sendMessage("      §8- §7/" + label + " list");
			} else if (args[0].equalsIgnoreCase("create")) {
				if (args.length > 1) {
					// messageFile yields null when the name would leave the messages folder, for
					// example "../config", so that case is reported as an invalid name rather than
					// as existing or missing.
					File f = messageFile(args[1]);
					if (f == null) {
						player.sendMessage(prefix + "§cThis is not a valid message name.");
					} else if (f.exists()) {
						player.sendMessage(prefix + "§cA message with this name already exists.");
						player.sendMessage(prefix + "§cUse §4/" + label + " remove " + args[1] + " §cto remove it.");
					} else {
						// The configuration is loaded from the not-yet-existing file, so it starts
						// empty before Main.createNewMessage fills and writes it.
						Main.createNewMessage(YamlConfiguration.loadConfiguration(f), f, new ArrayList<String>(), false, "none", new ArrayList<String>());
						player.sendMessage(prefix + "§aCreated new AutoMessage.");
						player.sendMessage(prefix + "§7Now please edit it.");
						player.sendMessage(prefix + "§7When you're finished import it with §8/" + label + " reload§7.");
					}
				} else {
					player.sendMessage(prefix + "§cPlease give the message a name.");
				}
			} else if (args[0].equalsIgnoreCase("remove")) {
				if (args.length > 1) {
					File f = messageFile(args[1]);
					if (f != null && f.exists()) {
						f.delete();
						player.sendMessage(prefix + "§aYou removed the message.");
						player.sendMessage(prefix + "§7To remove it from the game, please use §8/" + label + " reload§7.");
					} else {
						player.sendMessage(prefix + "§cCan't find a message with this name.");
						player.sendMessage(prefix + "§7If you already removed it, please use §8/" + label + " reload§7.");
					}
				} else {
					player.sendMessage(prefix + "§cPlease give the message you want to remove a name.");
				}
			} else if (args[0].equalsIgnoreCase("setflag")) {
				if (args.length > 1) {
					if (args[1].equalsIgnoreCase("soundnotify")) {
						if (args.length > 2) {
							// Only literal true or false (any case) is accepted, because
							// Boolean.valueOf would silently turn any other word into false.
							if (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false")) {
								// The path is relative to the server's working directory, the same
								// one used by every other config.yml branch.
								File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
								YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
								mcfg.set("soundnotify", Boolean.valueOf(args[2]));
								try {
									mcfg.save(mainconfig);
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Updating the static field makes the new setting effective
								// without a reload, unlike the countdown flag below.
								Main.soundnotify = Boolean.valueOf(args[2]);
								player.sendMessage(prefix + "§aYou set the flag soundnotify to " + Boolean.valueOf(args[2]) + ".");
							} else {
								player.sendMessage(prefix + "§8/" + label + " setflag soundnotify <True/False>");
							}
						} else {
							player.sendMessage(prefix + "§8/" + label + " setflag soundnotify <True/False>");
						}
					} else if (args[1].equalsIgnoreCase("countdown")) {
						if (args.length > 2) {
							try {
								// Any integer that parses is saved unchanged, including zero or
								// negative values; a non-number jumps to the catch, which prints
								// the usage line.
								int seconds = Integer.parseInt(args[2]);
								File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
								YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
								// Only the file changes here; Main.countdowninseconds is left
								// alone, which is why the player is told a restart or reload is
								// needed.
								mcfg.set("countdownInSeconds", seconds);
								try {
									mcfg.save(mainconfig);
								} catch (IOException e) {
									e.printStackTrace();
								}
								player.sendMessage(prefix + "§aYou set the flag countdown to " + seconds + ".");
								player.sendMessage(prefix + "§7This flag will only be used after a serverrestart or a serverreload.");
							} catch (NumberFormatException e) {
								player.sendMessage(prefix + "§8/" + label + " setflag countdown <seconds>");
							}
						} else {
							player.sendMessage(prefix + "§8/" + label + " setflag countdown <Seconds>");
						}
					} else if (args[1].equalsIgnoreCase("needpermission")) {
						// The per-message flags take the message name before the value, so they
						// need four arguments: setflag needpermission <name> <true/false>.
						if (args.length > 3) {
							String bol = args[3];
							if (bol.equalsIgnoreCase("true") || bol.equalsIgnoreCase("false")) {
								bol = bol.toUpperCase();
								boolean need = Boolean.valueOf(bol);
								File config = messageFile(args[2]);
								if (config != null && config.exists()) {
									YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(config);
									// Stored under the nested key permission.needPermission, which
									// the info subcommand reads back with getBoolean.
									mcfg.set("permission.needPermission", need);
									try {
										mcfg.save(config);
									} catch (IOException e) {
										e.printStackTrace();
									}
									player.sendMessage(prefix + "§aYou set the flag needPermission to "
											+ need + ".");
									player.sendMessage(prefix
											+ "§7This flag will only be used after a serverrestart or a serverreload (/"
											+ label + " reload).");
								} else {
									player.sendMessage(prefix + "§cThe AutoMessage wasn't found.");
								}
							} else {
								player.sendMessage(prefix + "§8/" + label + " setflag needpermission <True/False>");
							}
						} else {
							player.sendMessage(prefix + "§8/" + label
									+ " setflag needpermission <AutoMessageName> <True/False>");
						}
					} else if (args[1].equalsIgnoreCase("permission")) {
						if (args.length > 3) {
							// Only the single word in args[3] becomes the permission; further
							// words are ignored and the value is not checked.
							String perm = args[3];
							File config = messageFile(args[2]);
							if (config != null && config.exists()) {
								YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(config);
								// Stored under permission.permissionIfNeeded, the key the info
								// subcommand reads back with getString.
								mcfg.set("permission.permissionIfNeeded", perm);
								try {
									mcfg.save(config);
								} catch (IOException e) {
									e.printStackTrace();
								}
								player.sendMessage(prefix + "§aYou set the flag Permission to "
										+ perm + ".");
								player.sendMessage(prefix
										+ "§7This flag will only be used after a serverrestart or a serverreload (/"
										+ label + " reload).");
							} else {
								player.sendMessage(prefix + "§cThe AutoMessage wasn't found.");
							}
						} else {
							player.sendMessage(prefix + "§8/" + label
									+ " setflag permission <AutoMessageName> <Permission>");
						}
					} else if (args[1].equalsIgnoreCase("prefix")) {
						if (args.length > 2) {
							File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
							YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
							String pre = "";
							// All words from the third argument on are joined with single spaces
							// and trimmed, so "setflag prefix &6[News] >" saves "&6[News] >".
							for (int i = 2; i < args.length; i++) {
								pre += args[i] + " ";
							}
							pre = pre.trim();
							// The config keeps the raw & codes; only the in-memory
							// Main.basicPrefix gets the § translation below.
							mcfg.set("prefix", pre);
							try {
								mcfg.save(mainconfig);
							} catch (IOException e) {
								e.printStackTrace();
							}
							pre = ChatColor.translateAlternateColorCodes('&', pre);
							Main.basicPrefix = pre;
							player.sendMessage(prefix + "§aYou set the flag Prefix to " + pre + "§a.");
							// Returning here skips the usage line that follows, which is reached
							// only when no prefix text was given.
							return true;
						}
						player.sendMessage(prefix + "§8/" + label + " setflag prefix <Prefix>");
					} else if (args[1].equalsIgnoreCase("addframe")) {
						if (args.length > 2) {
							if (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false")) {
								File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
								YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
								mcfg.set("addframe", Boolean.valueOf(args[2]));
								try {
									mcfg.save(mainconfig);
								} catch (IOException e) {
									e.printStackTrace();
								}
								Main.addframe = Boolean.valueOf(args[2]);
								player.sendMessage(prefix + "§aYou set the flag addframe to "
										+ Boolean.valueOf(args[2]) + ".");
							} else {
								player.sendMessage(prefix + "§8/" + label + " setflag addframe <True/False>");
							}
						} else {
							player.sendMessage(prefix + "§8/" + label + " setflag addframe <True/False>");
						}
					} else if (args[1].equalsIgnoreCase("singleprefix")) {
						if (args.length > 2) {
							if (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false")) {
								File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
								YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
								mcfg.set("singleprefix", Boolean.valueOf(args[2]));
								try {
									mcfg.save(mainconfig);
								} catch (IOException e) {
									e.printStackTrace();
								}
								Main.singlePrefix = Boolean.valueOf(args[2]);
								player.sendMessage(prefix + "§aYou set the flag singleprefix to "
										+ Boolean.valueOf(args[2]) + ".");
							} else {
								player.sendMessage(prefix + "§8/" + label + " setflag singleprefix <True/False>");
							}
						} else {
							player.sendMessage(prefix + "§8/" + label + " setflag singleprefix <True/False>");
						}
					} else {
						player.sendMessage(prefix + "§cFlag not found.");
					}
				} else {
					player.sendMessage(prefix + "§8/" + label + " setflag <Flag> <AutoMessageName> <Option>");
				}
			} else if (args[0].equalsIgnoreCase("removeline")) {
				if (args.length > 2) {
					File config = messageFile(args[1]);
					if (config != null && config.exists()) {
						YamlConfiguration cfg = YamlConfiguration.loadConfiguration(config);
						// i stays at 0 only if parsing fails, and that path returns before i is
						// used.
						int i = 0;
						try {
							// A non-numeric line number gets the same reply as an out-of-range
							// one.
							i = Integer.parseInt(args[2]);
						} catch (NumberFormatException e) {
							player.sendMessage(prefix + "§7Line doesn't exist.");
							return true;
						}
						// getStringList gives an empty list when the key is absent, so every line
						// number is rejected for a message without lines.
						List<String> list = cfg.getStringList("lines");
						// line numbers start at 1
						if (list.size() < i || i < 1) {
							player.sendMessage(prefix + "§7Line doesn't exist.");
							return true;
						}
						// The index is shifted because players count from 1. With three lines, "3"
						// removes index 2.
						list.remove(i - 1);
						cfg.set("lines", list);
						try {
							cfg.save(config);
						} catch (IOException e) {
							e.printStackTrace();
						}
						player.sendMessage(prefix + "§7You removed a line remove the AutoMessage.");
					} else {
						player.sendMessage(prefix + "§cThe AutoMessage wasn't found.");
					}
				} else {
					player.sendMessage(prefix + "§8/" + label + " removeline <AutoMessageName> <LineNumber>");
				}
			} else if (args[0].equalsIgnoreCase("addline")) {
				if (args.length > 2) {
					File config = messageFile(args[1]);
					if (config != null && config.exists()) {
						YamlConfiguration cfg = YamlConfiguration.loadConfiguration(config);
						// A message without a "lines" key starts from an empty list, so its first
						// addline creates the key.
						List<String> list = cfg.getStringList("lines");
						String message = "";
						// The line text is every word after the message name, joined by single
						// spaces; & colour codes are stored as typed, with no translation here.
						for (int i = 2; i < args.length; i++) {
							message += args[i] + " ";
						}
						message = message.trim();
						list.add(message);
						cfg.set("lines", list);
						try {
							cfg.save(config);
						} catch (IOException e) {
							e.printStackTrace();
						}
						player.sendMessage(prefix + "§7You added a line to the AutoMessage.");
						// Returning here keeps the not-found message below from being sent after a
						// successful add.
						return true;
					}
					player.sendMessage(prefix + "§cThe AutoMessage wasn't found.");
				} else {
					player.sendMessage(prefix + "§8/" + label + " addline <AutoMessageName> <Line>");
				}
			} else if (args[0].equalsIgnoreCase("flaglist")) {
				player.sendMessage(prefix + "§7Flags:");
				player.sendMessage(
						"  §aSoundnotify§7, §aCountdown§7, §aNeedPermission§7, §aPermission§7, §aPrefix§7, §aAddFrame§7, §aSinglePrefix");
			} else if (args[0].equalsIgnoreCase("reload")) {
				// The order matters: the stored messages are cleared and the running countdown
				// stopped before Main.loadStats reloads, and the countdown restarts afterwards
				// with Main.countdowninseconds as it stands once loading is done.
				Main.am.clear();
				COUNTDOWN_MessengerCountdown.stopCountdown();
				player.sendMessage(prefix + "§cReloading Plugin ...");
				Main.loadStats();
				COUNTDOWN_MessengerCountdown.startCountdown(Main.countdowninseconds);
				player.sendMessage(prefix + "§aReload complete.");
			} else if (args[0].equalsIgnoreCase("info")) {
				if (args.length > 1) {
					File f = messageFile(args[1]);
					if (f != null && f.exists()) {
						// Main.loadStats runs before the file is read, as it also does for list.
						Main.loadStats();
						YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);
						// The loop counts every entry of the "lines" list, so lines equals that
						// list's size.
						int lines = 0;
						for (String s : cfg.getStringList("lines")) {
							lines++;
						}
						player.sendMessage(prefix + "§6Name§8: §f" + args[1]);
						player.sendMessage(prefix + "§6Lines§8: §f" + lines);
						player.sendMessage(prefix + "§6Flags§8:");
						player.sendMessage(
								"    §fneedPermission §7: §f" + cfg.getBoolean("permission.needPermission"));
						player.sendMessage(
								"    §fPermission §7: §f" + cfg.getString("permission.permissionIfNeeded"));
						return true;
					}
					player.sendMessage("§cError while searching the message. Did you write the name correctly?");
				} else {
					player.sendMessage(prefix + "§cPlease give the message a name.");
				}
			} else if (args[0].equalsIgnoreCase("flaginfo")) {
				if (args.length > 1) {
					if (args[1].equalsIgnoreCase("soundnotify")) {
						player.sendMessage(prefix + "§8/" + label + " setflag soundnotify <True/False>");
						player.sendMessage(
								prefix + "§7If its true the player hears a sound when he gets a message.");
					} else if (args[1].equalsIgnoreCase("countdown")) {
						player.sendMessage(prefix + "§8/" + label + " setflag countdown <Seconds>");
						player.sendMessage(prefix + "§7Set the countdown in seconds between two messages.");
					} else if (args[1].equalsIgnoreCase("needpermission")) {
						player.sendMessage(
								prefix + "§8/" + label + " setflag needpermission <Message> <True/False>");
						player.sendMessage(prefix
								+ "§7If it is true the player need a permission to get the message.");
					} else if (args[1].equalsIgnoreCase("permission")) {
						player.sendMessage(
								prefix + "§8/" + label + " setflag permission <Message> <Permission>");
						player.sendMessage(prefix + "§7Set the permission need for a message.");
						player.sendMessage(prefix + "§7NeedPermission must be enabled.");
					} else if (args[1].equalsIgnoreCase("prefix")) {
						player.sendMessage(prefix + "§8/" + label + " setflag prefix <Prefix>");
						player.sendMessage(prefix + "§7Set the prefix for all AutoMessages.");
					} else if (args[1].equalsIgnoreCase("addframe")) {
						player.sendMessage(prefix + "§8/" + label + " setflag addframe <True/False>");
						player.sendMessage(prefix + "§7Add a frame to every message.");
					} else if (args[1].equalsIgnoreCase("singleprefix")) {
						player.sendMessage(prefix + "§8/" + label + " setflag singleprefix <True/False>");
						player.sendMessage(prefix + "§7Set the prefix for only the first line.");
					} else {
						player.sendMessage(prefix + "§cFlag not found.");
					}
				} else {
					player.sendMessage(prefix + "§cFlag not found.");
				}
			} else if (args[0].equalsIgnoreCase("list")) {
				Main.loadStats();
				player.sendMessage(prefix + "§7Folgende AutoMessages existieren:");
				File messagesFolder = new File("plugins/EpicAutoMessenger/messages");
				// Every file in the messages folder is listed, with every ".yml" occurrence
				// removed from the name, so it shows the names the other subcommands expect.
				for (File f : messagesFolder.listFiles()) {
					player.sendMessage("      §8- §7" + f.getName().replace(".yml", ""));
				}
				return true;
			} else {
				player.sendMessage(prefix + "§7Unknown argument.");
			}
		} else {
			System.out.println("[EpicAutoMessenger] I'm sorry, but you can only use this command ingame.");
		}
		return true;
	}

	/**
	 * Builds messages/<name>.yml and returns it only if its canonical path lies inside the
	 * canonical messages folder; callers still check exists() themselves, because the returned
	 * file need not exist yet, as create requires.
	 */
	private static File messageFile(String name) {
		File folder = new File("plugins/EpicAutoMessenger/messages");
		File f = new File(folder, name + ".yml");
		try {
			// Adding the separator keeps a sibling folder from matching as a prefix:
			// "../messages2/x" resolves under "messages2", which starts with ".../messages" but
			// not with ".../messages/", so it is rejected.
			String base = folder.getCanonicalPath() + File.separator;
			if (!f.getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			// If canonicalisation fails, the name is treated as invalid and every caller reports
			// it as not found or invalid.
			return null;
		}
		return f;
	}

}
