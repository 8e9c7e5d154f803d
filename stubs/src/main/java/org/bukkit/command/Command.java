// Stand-in for the Bukkit API's Command (see README).
package org.bukkit.command;

public abstract class Command {
}
