// Stand-in for the Bukkit API's Instrument (see README).
package org.bukkit;

public enum Instrument {
	PIANO
}
