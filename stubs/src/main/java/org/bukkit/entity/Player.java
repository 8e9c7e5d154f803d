// Stand-in for the Bukkit API's Player (see README).
package org.bukkit.entity;

import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

	World getWorld();

	Location getLocation();

	void playNote(Location location, Instrument instrument, Note note);
}
