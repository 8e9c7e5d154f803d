/*
 * Broadcasts the configured auto messages in rotation, one message per run of a repeating
 * synchronous task. Each run takes the entry of Main.am at index Main.count, sends its lines to
 * every online player who passes the world blacklist check and, if required, the permission check,
 * then advances Main.count. startCountdown schedules the task and keeps its id, and stopCountdown
 * cancels it.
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
     * Task id from the scheduler; only the id of the latest startCountdown call is kept for
     * stopCountdown.
     */
    private static int countdown;

    public static void startCountdown(int seconds)
    {
        Plugin pl = Bukkit.getPluginManager().getPlugin("EpicAutoMessenger");
        // Delay and period are both seconds*20 ticks at 20 ticks per second, so seconds=30 sends a
        // message every 600 ticks.
        countdown = Bukkit.getScheduler().scheduleSyncRepeatingTask(pl,
            new Runnable() {
              public void run() {
                    // Wraps the index back to the first message, e.g. size 3 and count 3 gives 0;
                    // an empty list gives -1 < count, which also resets it.
                    if(Main.am.size()-1 < Main.count)
                        Main.count = 0;
                    
                    // With no messages nothing is sent and count is not advanced.
                    if(Main.am.isEmpty())
                        return;
                    AutoMessage am = Main.am.get(Main.count);
                    for(Player p : Bukkit.getOnlinePlayers())
                    {
                        // With a permission required, both the permission and the blacklist must
                        // pass; otherwise only the blacklist decides.
                        if (am.needPermission())
                        {
                            if(p.hasPermission(am.getPermission()) && !am.getWorldBlackList().contains(p.getWorld().getName()))
                            {
                                // The first line carries the prefix and later lines are indented
                                // by three spaces.
                                boolean firstLine = true;
                                for(String s : am.getLines())
                                {
                                    if(firstLine)
                                    {
                                        p.sendMessage(Main.basicPrefix + "§f " + s);
                                        firstLine = false;
                                    }
                                    else
                                    {
                                        p.sendMessage("   " + s);
                                    }
                                    // The note plays once per line, so a three-line message plays
                                    // three notes.
                                    if(Main.soundnotify)
                                        p.playNote(p.getLocation(), Instrument.PIANO, new Note(11));
                                }
                            }
                        }
                        else
                        {
                            if(!am.getWorldBlackList().contains(p.getWorld().getName()))
                            {
                                boolean firstLine = true;
                                for(String s : am.getLines())
                                {
                                    if(firstLine)
                                    {
                                        p.sendMessage(Main.basicPrefix + "§f " + s);
                                        firstLine = false;
                                    }
                                    else
                                    {
                                        p.sendMessage("   " + s);
                                    }
                                    if(Main.soundnotify)
                                        p.playNote(p.getLocation(), Instrument.PIANO, new Note(11));
                                }
                            }
                        }
                    }
                    // The wrap check at the start of the next run keeps this index in range.
                    Main.count++;
              }
            }
        , seconds*20, seconds*20);
    }
    public static void stopCountdown()
    {
        Bukkit.getScheduler().cancelTask(countdown);
    }
}
