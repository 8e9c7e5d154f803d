/*
 * Broadcasts a rotating list of auto messages to online players on a repeating synchronous Bukkit
 * task. Each run sends the message at Main.count to every player who passes its permission and
 * world-blacklist checks, then advances the index. The task id is kept in a static field so
 * stopCountdown can cancel the task.
 */
package de.rennetro.eam.countdowns;

import de.rennetro.eam.Main;
import de.rennetro.eam.utils.AutoMessage;

import org.bukkit.Bukkit;
import org.bukkit.Instrument;
import org.bukkit.Note;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class COUNTDOWN_MessengerCountdown {

	/**
	 * Task id returned by the scheduler. Starting again replaces it, so stopCountdown only cancels
	 * the latest task.
	 */
	private static int countdown;

	public static void startCountdown(int seconds) {

		Plugin pl = Bukkit.getPluginManager().getPlugin("EpicAutoMessenger");

		// Delay and period are in ticks at 20 per second, so 30 seconds gives 600 ticks, and the
		// first run also waits 600 ticks.
		countdown = Bukkit.getScheduler().scheduleSyncRepeatingTask(pl,
				new Runnable() {

					public void run() {
						// Wraps the index past the end. With 3 messages and count 3, the index
						// resets to 0.
						if (Main.am.size() - 1 < Main.count) {
							Main.count = 0;
						}
						// An empty list sends nothing and leaves count unchanged.
						if (!(Main.am.isEmpty())) {
							AutoMessage am = Main.am.get(Main.count);
							for (Player p : Bukkit.getOnlinePlayers()) {
								if (am.needPermission()) {
									if (p.hasPermission(am.getPermission())
											&& !(am.getWorldBlackList()
													.contains(p.getWorld()
															.getName()))) {
										boolean firstLine = true;
										if (Main.addframe) {
											p.sendMessage("");
										}
										for (String s : am.getLines()) {
											// With singlePrefix, only the first line is prefixed
											// and later lines get a three-space indent. Otherwise
											// every line is prefixed.
											if (firstLine) {
												p.sendMessage(Main.basicPrefix
														+ "§f " + s);
												if (Main.singlePrefix) {
													firstLine = false;
												}
											} else {
												p.sendMessage("   " + s);
											}
											// The note plays once per line, so a three-line
											// message plays three notes.
											if (Main.soundnotify) {
												p.playNote(
														p.getLocation(),
														Instrument.PIANO,
														new Note(11));
											}
										}
										if (Main.addframe) {
											p.sendMessage("");
										}
									}
								} else {
									if (!(am.getWorldBlackList().contains(p
											.getWorld().getName()))) {

										boolean firstLine = true;
										if (Main.addframe) {
											p.sendMessage("");
										}
										for (String s : am.getLines()) {
											if (firstLine) {
												p.sendMessage(Main.basicPrefix
														+ "§f " + s);
												if (Main.singlePrefix) {
													firstLine = false;
												}
											} else {
												p.sendMessage("   " + s);
											}
											if (Main.soundnotify) {
												p.playNote(
														p.getLocation(),
														Instrument.PIANO,
														new Note(11));
											}
										}
										if (Main.addframe) {
											p.sendMessage("");
										}
									}
								}
							}
							// The index advances once per run, however many players received the
							// message.
							Main.count++;
						}
					}
				}, seconds * 20, seconds * 20);

	}

	public static void stopCountdown() {
		Bukkit.getScheduler().cancelTask(countdown);
	}
}
