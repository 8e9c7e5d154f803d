// Stand-in for the Bukkit API's Location (see README): the plug-in only hands it on.
package org.bukkit;

public class Location {
}
