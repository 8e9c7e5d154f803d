// Stand-in for the Bukkit API's Note (see README).
package org.bukkit;

public class Note {

	private final byte id;

	public Note(int note) {
		this.id = (byte) note;
	}

	public byte getId() {
		return id;
	}
}
