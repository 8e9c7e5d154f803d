// Stand-in for the Bukkit server (see README): loads the plug-ins in plugins/, runs 20 ticks a
// second and reads joins and commands from standard input, one line each.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class Server {

	public static final Map<String, Plugin> plugins = new HashMap<>();
	public static final Map<String, PluginCommand> commands = new HashMap<>();
	public static final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
	public static final Scheduler scheduler = new Scheduler();

	private static final CommandSender CONSOLE = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String name) {
			return true;
		}
	};

	public static void main(String[] args) throws Exception {
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			Plugin plugin = JavaPluginLoader.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
			System.out.println("Enabled " + plugin.getName() + " " + plugin.getDescription().getVersion());
		}
		ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
		thread.scheduleAtFixedRate(scheduler::tick, 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String typed = line;
			try {
				thread.submit(() -> handle(typed)).get();
			} catch (ExecutionException e) {
				e.getCause().printStackTrace();
			}
		}
		System.exit(0);
	}

	/** Clears what the plug-ins registered, the players and the scheduled tasks. */
	public static void reset() {
		plugins.clear();
		commands.clear();
		players.clear();
		scheduler.reset();
	}

	/** One line of input: a join, a player's command or a command typed at the console. */
	public static void handle(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join") && words.length > 2) {
			players.add(new StandInPlayer(words[1], words[2], new HashSet<>(Arrays.asList(words).subList(3, words.length))));
			return;
		}
		int at = words[0].startsWith("/") ? 0 : 1;
		CommandSender sender = at == 0 ? CONSOLE : players.stream()
				.filter(p -> p.name.equals(words[0])).findFirst().orElse(null);
		PluginCommand command = at < words.length && words[at].startsWith("/") ? commands.get(words[at].substring(1).toLowerCase()) : null;
		if (sender == null || command == null) {
			System.out.println(sender == null ? "Unknown player." : "Unknown command.");
			return;
		}
		// Runs without the permission check Bukkit makes when plugin.yml gives the command a
		// permission.
		command.execute(sender, words[at].substring(1), Arrays.copyOfRange(words, at + 1, words.length));
	}
}
