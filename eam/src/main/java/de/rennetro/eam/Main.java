/*
 * Sets up the plugin's folders and files on enable, loads their contents into public static
 * fields, then starts the message countdown, registers the command executor and starts metrics.
 * Example messages and a default config.yml are written only on first run, in the same key layout
 * that loadStats reads back. loadStats must run before
 * COUNTDOWN_MessengerCountdown.startCountdown, because the countdown interval is only known after
 * loading.
 */
package de.rennetro.eam;

import de.rennetro.eam.commands.COMMAND_Main;
import de.rennetro.eam.countdowns.COUNTDOWN_MessengerCountdown;
import de.rennetro.eam.utils.AutoMessage;
import de.rennetro.eam.utils.Metrics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main
  extends JavaPlugin
{
  /**
   * Shown until loadStats reads config.yml, and used again there when the prefix key is missing.
   */
  public static String basicPrefix = "Error in the prefix!";
  public static boolean soundnotify = false;
  public static boolean singlePrefix;
  public static boolean addframe;
  /**
   * Holds one AutoMessage per file in the messages folder; loadStats clears and refills it on
   * every call.
   */
  public static List<AutoMessage> am = new ArrayList<>();
  public static int countdowninseconds;
  public static List<String> flag = new ArrayList<>();
  public static int count = 0;
  
  public void onEnable()
  {
    File mainfolder = new File("plugins/EpicAutoMessenger");
    if (!mainfolder.exists()) {
      mainfolder.mkdir();
    }
    File messagefolder = new File("plugins/EpicAutoMessenger/messages");
    // The examples are written only when the messages folder is newly created, so deleting just
    // the example files does not bring them back.
    if (!messagefolder.exists())
    {
      messagefolder.mkdir();
      
      File example1 = new File("plugins/EpicAutoMessenger/messages/example_message_1.yml");
      try
      {
        example1.createNewFile();
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(example1);
        createNewMessage(cfg, example1, getLines("&dHello World. :)", "&a&lYeah, it works."), false, "none", new ArrayList<>());
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      File example2 = new File("plugins/EpicAutoMessenger/messages/example_message_2.yml");
      try
      {
        example2.createNewFile();
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(example2);
        createNewMessage(cfg, 
          example2, 
          getLines("&9If you see this,", "&9you have the permission 'testpermission.test'", 
          "&9and you aren't in the world city."), 
          true, 
          "testpermission.test", 
          getLines("city"));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
    if (!mainconfig.exists()) {
      try
      {
        mainconfig.createNewFile();
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(mainconfig);
        cfg.set("prefix", "&f[&6AutoMessenger&f]");
        cfg.set("countdownInSeconds", 300);
        cfg.set("soundnotify", false);
        cfg.set("addframe", false);
        cfg.set("singleprefix", true);
        cfg.save(mainconfig);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // Created empty; nothing in this class writes keys to it.
    File languageconfig = new File("plugins/EpicAutoMessenger/language.yml");
    if (!languageconfig.exists()) {
      try
      {
        languageconfig.createNewFile();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // Fills countdowninseconds before it is passed on below; without this call the interval would
    // still be zero.
    loadStats();
    
    COUNTDOWN_MessengerCountdown.startCountdown(countdowninseconds);
    Bukkit.getPluginCommand("epicautomessenger").setExecutor(new COMMAND_Main());
    
    loadMetrics();
  }
  
  private void loadMetrics()
  {
    try
    {
      new Metrics(this).start();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes the same four keys that loadStats reads; a failed save is printed and not passed on to
   * the caller.
   */
  public static void createNewMessage(YamlConfiguration cfg, File file, List<String> lines, Boolean usepermission, String permission, List<String> worldblacklist)
  {
    cfg.set("lines", lines);
    cfg.set("permission.needPermission", usepermission);
    cfg.set("permission.permissionIfNeeded", permission);
    cfg.set("worldBlacklist", worldblacklist);
    try
    {
      cfg.save(file);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public static List<String> getLines(String... lines)
  {
    List<String> l = new ArrayList<>();
    for (String s : lines) {
      l.add(s);
    }
    return l;
  }
  
  /**
   * Matching ignores case, so "City" matches a stored "city".
   */
  public static boolean flagExist(String flag)
  {
    for (String s : Main.flag) {
      if (s.equalsIgnoreCase(flag)) {
        return true;
      }
    }
    return false;
  }
  
  // Reloads all message files and the main settings from disk
  public static void loadStats()
  {
    am.clear();
    File messagefolder = new File("plugins/EpicAutoMessenger/messages");
    File mainconfig = new File("plugins/EpicAutoMessenger/config.yml");
    // Every file in the folder becomes one message, whatever its extension.
    for (File f : messagefolder.listFiles())
    {
      YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(f);
      List<String> l = new ArrayList<>();
      for (String s : mcfg.getStringList("lines")) {
        // Turns '&' codes into section-sign color codes, for example "&a" into the code for green.
        l.add(ChatColor.translateAlternateColorCodes('&', s));
      }
      // A missing key reads as false for the boolean, as an empty list for worldBlacklist, and as
      // null for the permission string.
      am.add(new AutoMessage(l, mcfg.getStringList("worldBlacklist"), 
        mcfg.getBoolean("permission.needPermission"), mcfg
        .getString("permission.permissionIfNeeded")));
    }
    YamlConfiguration mcfg = YamlConfiguration.loadConfiguration(mainconfig);
    // Reads as 0 if the key is missing.
    countdowninseconds = mcfg.getInt("countdownInSeconds");
    basicPrefix = mcfg.getString("prefix", "Error in the prefix!");
    // Translation happens after the fallback, so the default prefix is translated as well.
    basicPrefix = ChatColor.translateAlternateColorCodes('&', basicPrefix);
    soundnotify = mcfg.getBoolean("soundnotify");
    addframe = mcfg.getBoolean("addframe");
    singlePrefix = mcfg.getBoolean("singleprefix");
  }
}
