// Stand-in for a player on the Bukkit server (see README): prints what it is sent.
package standin;

import java.util.Set;

import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class StandInPlayer implements Player {

	final String name;
	private final World world;
	private final Set<String> permissions;

	StandInPlayer(String name, String world, Set<String> permissions) {
		this.name = name;
		this.world = () -> world;
		this.permissions = permissions;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		// Only permissions named at join count; Bukkit also applies permission defaults and
		// operator status.
		return permissions.contains(permission);
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return new Location();
	}

	public void playNote(Location location, Instrument instrument, Note note) {
		System.out.println("[" + name + "] note " + instrument + " " + note.getId());
	}
}
