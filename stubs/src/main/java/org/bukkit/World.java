// Stand-in for the Bukkit API's World (see README).
package org.bukkit;

public interface World {

	String getName();
}
