/*
 * Runs the plug-in end to end inside the test server: before each test the files under plugins/
 * are deleted, the plug-in is loaded from plugin.yml and enabled, and the player Alex joins with
 * eam.edit. Tests then feed lines through type, which passes each to Server.handle as console
 * input, or advance the scheduler through ticks, and compare the printed text. Players print
 * "[name] message", so one captured stream shows who received which line. All tests share the
 * static Server registries and scheduler, which is why restart clears them before loading again.
 */
package de.rennetro.eam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.Server;

/**
 * The broadcast and each subcommand of the plug-in, loaded from plugin.yml by the stand-in server,
 * as a player types it.
 */
class EpicAutoMessengerTest {

	/**
	 * Server.handle reads a first word without "/" as a player name, so this runs the command as
	 * Alex; the trailing space lets a subcommand follow, e.g. EAM + "create news" gives the
	 * arguments create and news.
	 */
	private static final String EAM = "Alex /epicautomessenger ";
	/**
	 * Replies expect the prefix followed by a plain space, while broadcast lines expect "§f" after
	 * the bracket, as the later tests show.
	 */
	private static final String PREFIX = "§f[§6AutoMessenger§f] ";

	/**
	 * start points System.out here, so it receives what players and the console print; type and
	 * ticks empty it first, so each returns only its own output.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;

	@BeforeEach
	void start() throws Exception {
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		// The server's plugins/ folder stays, as on a real server; what the plug-in wrote goes.
		try (Stream<Path> files = Files.walk(Files.createDirectories(Path.of("plugins")))) {
			// Files.walk yields the plugins folder itself first, which skip(1) keeps; reverse
			// order puts plugins/EpicAutoMessenger/messages/news.yml before its folder, so each
			// folder is already empty when delete reaches it.
			files.skip(1).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		// Static fields of the plug-in's main class outlive a test in the same JVM, so this one is
		// set back before the first load.
		Main.count = 0;
		restart();
	}

	@AfterEach
	void restoreOut() {
		System.setOut(stdout);
	}

	private void restart() throws Exception {
		// Clears plug-ins, commands, players and tasks as a reboot would; files under plugins/
		// stay, so tests can check what survives a restart.
		Server.reset();
		JavaPluginLoader.load(getClass().getClassLoader());
		// The words after the world name are permissions; without eam.edit the commands are
		// refused, as Bob is in sendersWithoutTheRightAreRefused.
		type("join Alex world eam.edit");
	}

	/** Types the lines into the server and returns what they printed. */
	private String type(String... lines) {
		out.reset();
		for (String line : lines) {
			Server.handle(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Lets the server run for that many ticks and returns what it printed. */
	private String ticks(int count) {
		out.reset();
		for (int i = 0; i < count; i++) {
			// Synchronous tasks run here on the test thread, but asynchronous ones such as the
			// metrics report run on a pool thread, so their effects need not be in the returned
			// text.
			Server.scheduler.tick();
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static YamlConfiguration file(String name) {
		// A missing file loads as an empty configuration, so its getters give null, 0, false or an
		// empty list.
		return YamlConfiguration.loadConfiguration(new File("plugins/EpicAutoMessenger/" + name));
	}

	@Test
	void enableWritesTheDefaultFilesOnceAndLeavesThemLater() throws Exception {
		assertEquals(List.of("&dHello World. :)", "&a&lYeah, it works."), file("messages/example_message_1.yml").getStringList("lines"));
		assertEquals(List.of("city"), file("messages/example_message_2.yml").getStringList("worldBlacklist"));
		YamlConfiguration config = file("config.yml");
		assertEquals("&f[&6AutoMessenger&f]", config.getString("prefix"));
		assertEquals(300, config.getInt("countdownInSeconds"));
		assertFalse(config.getBoolean("soundnotify") || config.getBoolean("addframe"));
		assertTrue(config.getBoolean("singleprefix"));
		assertEquals(0, new File("plugins/EpicAutoMessenger/language.yml").length());
		assertEquals("", file("metrics.yml").getString("url"));

		// Both changes are on disk before the restart; afterwards the plug-in must neither write
		// the default countdown back nor recreate the removed example.
		type(EAM + "setflag countdown 5", EAM + "remove example_message_1");
		restart();
		assertEquals(5, file("config.yml").getInt("countdownInSeconds"));
		assertFalse(new File("plugins/EpicAutoMessenger/messages/example_message_1.yml").exists());
	}

	@Test
	void broadcastSendsEachMessageInTurnToThePlayersWhoMaySeeIt() {
		type("join Bob city testpermission.test", "join Cy world testpermission.test");
		// The default 300 seconds are 6000 ticks, so ticks 1 to 5999 print nothing; tick 6000
		// brings one message, 12000 the other and 18000 the first again.
		assertEquals("", ticks(5999));
		String first = ticks(1);
		String second = ticks(6000);
		assertEquals(first, ticks(6000));
		String hello = first.contains("Hello") ? first : second;
		String permission = first.contains("Hello") ? second : first;
		// Bob gets the open message though he is in city; with singleprefix the second line gets
		// three spaces instead of the prefix.
		for (String player : List.of("[Alex] ", "[Bob] ", "[Cy] ")) {
			assertTrue(hello.contains(player + "§f[§6AutoMessenger§f]§f §dHello World. :)\n" + player + "   §a§lYeah, it works.\n"));
		}
		// Only Cy gets this message: Alex lacks testpermission.test and Bob is in the blacklisted
		// world city.
		assertEquals("[Cy] §f[§6AutoMessenger§f]§f §9If you see this,\n"
				+ "[Cy]    §9you have the permission 'testpermission.test'\n"
				+ "[Cy]    §9and you aren't in the world city.\n", permission);
	}

	@Test
	void helpListsTheSubcommands() {
		String help = type(EAM.trim());
		assertTrue(help.startsWith("[Alex] " + PREFIX + "§7AutoMessage-Commands:"));
		assertTrue(help.contains("/epicautomessenger create <AutoMessageName>"));
		assertTrue(help.contains("/epicautomessenger list"));
	}

	@Test
	void createWritesAnEmptyMessage() {
		assertTrue(type(EAM + "create news").contains("§aCreated new AutoMessage."));
		YamlConfiguration news = file("messages/news.yml");
		assertEquals(List.of(), news.getStringList("lines"));
		assertFalse(news.getBoolean("permission.needPermission"));
		assertEquals("none", news.getString("permission.permissionIfNeeded"));
		assertEquals(List.of(), news.getStringList("worldBlacklist"));
	}

	@Test
	void removeDeletesTheFile() {
		assertTrue(type(EAM + "remove example_message_1").contains("§aYou removed the message."));
		assertFalse(new File("plugins/EpicAutoMessenger/messages/example_message_1.yml").exists());
	}

	@Test
	void setflagSavesTheSettingsAndAppliesThemAtOnce() {
		// Removing example_message_2 leaves one message, so the 6000 ticks below hold exactly one
		// broadcast.
		type(EAM + "remove example_message_2", EAM + "setflag soundnotify true", EAM + "setflag addframe TRUE",
				EAM + "setflag singleprefix false", EAM + "setflag prefix &6My Server");
		YamlConfiguration config = file("config.yml");
		assertTrue(config.getBoolean("soundnotify") && config.getBoolean("addframe"));
		assertFalse(config.getBoolean("singleprefix"));
		assertEquals("&6My Server", config.getString("prefix"));
		// addframe adds an empty line before and after, soundnotify plays a note after each line,
		// and with singleprefix off each line carries the new prefix.
		assertEquals("[Alex] \n"
				+ "[Alex] §6My Server§f §dHello World. :)\n[Alex] note PIANO 11\n"
				+ "[Alex] §6My Server§f §a§lYeah, it works.\n[Alex] note PIANO 11\n"
				+ "[Alex] \n", ticks(6000));

		type(EAM + "setflag countdown 2", EAM + "setflag needpermission example_message_1 true",
				EAM + "setflag permission example_message_1 vip.news");
		assertEquals(2, file("config.yml").getInt("countdownInSeconds"));
		YamlConfiguration message = file("messages/example_message_1.yml");
		assertTrue(message.getBoolean("permission.needPermission"));
		assertEquals("vip.news", message.getString("permission.permissionIfNeeded"));
	}

	@Test
	void flaglistAndFlaginfoExplainTheFlags() {
		assertTrue(type(EAM + "flaglist").contains("§aSoundnotify§7, §aCountdown§7, §aNeedPermission§7"));
		assertEquals("[Alex] " + PREFIX + "§8/epicautomessenger setflag countdown <Seconds>\n"
				+ "[Alex] " + PREFIX + "§7Set the countdown in seconds between two messages.\n", type(EAM + "flaginfo Countdown"));
	}

	@Test
	void addlineAndRemovelineEditTheLines() {
		type(EAM + "create news", EAM + "addline news &aHello world", EAM + "addline news second",
				EAM + "addline news third");
		// Line numbers count from 1, so 2 removes "second".
		assertTrue(type(EAM + "removeline news 2").contains("§7You removed a line"));
		assertEquals(List.of("&aHello world", "third"), file("messages/news.yml").getStringList("lines"));
	}

	@Test
	void reloadReadsTheMessagesAndTheNewInterval() {
		type(EAM + "create news", EAM + "addline news &aNews", EAM + "remove example_message_1",
				EAM + "remove example_message_2", EAM + "setflag countdown 2");
		assertTrue(type(EAM + "reload").contains("§aReload complete."));
		// Two seconds are 40 ticks, so the fortieth tick brings the message; the next 5960 ticks
		// hold 5960 / 40 = 149, and a message from the task started on enable would add one on
		// tick 6000 since the restart.
		assertEquals("", ticks(39));
		assertEquals("[Alex] §f[§6AutoMessenger§f]§f §aNews\n", ticks(1));
		// The broadcast started on enable is gone: none comes at tick 6000.
		assertEquals("[Alex] §f[§6AutoMessenger§f]§f §aNews\n".repeat(149), ticks(5960));
	}

	@Test
	void infoShowsTheMessage() {
		assertEquals("[Alex] " + PREFIX + "§6Name§8: §fexample_message_2\n"
				+ "[Alex] " + PREFIX + "§6Lines§8: §f3\n"
				+ "[Alex] " + PREFIX + "§6Flags§8:\n"
				+ "[Alex]     §fneedPermission §7: §ftrue\n"
				+ "[Alex]     §fPermission §7: §ftestpermission.test\n", type(EAM + "info example_message_2"));
	}

	@Test
	void listNamesTheMessages() {
		String list = type(EAM + "list");
		assertTrue(list.contains("[Alex]       §8- §7example_message_1\n"));
		assertTrue(list.contains("[Alex]       §8- §7example_message_2\n"));
	}

	@Test
	void metricsReportsToTheStatisticsServer() throws Exception {
		BlockingQueue<String> reports = new LinkedBlockingQueue<>();
		// Port 0 lets the system pick a free port; the handler answers 200 without a body (-1) and
		// then queues what was posted.
		HttpServer stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stats.createContext("/", exchange -> {
			String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			reports.add(report);
		});
		stats.start();
		try {
			// Written before restart because Metrics reads the url only when the plug-in is
			// enabled; the folder exists from the first enable.
			Files.writeString(Path.of("plugins/EpicAutoMessenger/metrics.yml"), "url: http://127.0.0.1:" + stats.getAddress().getPort() + "/\n");
			restart();
			// With delay 0 the report is due on the first tick but runs on a pool thread, so poll
			// waits up to ten seconds; players=1 counts Alex, the only player after the restart.
			ticks(1);
			assertEquals("plugin=EpicAutoMessenger&version=1.0&players=1", reports.poll(10, TimeUnit.SECONDS));
		} finally {
			stats.stop(0);
		}
	}

	@Test
	void unknownSubcommandIsReported() {
		assertEquals("[Alex] " + PREFIX + "§7Unknown argument.\n", type(EAM + "fly"));
	}

	@Test
	void sendersWithoutTheRightAreRefused() {
		assertEquals("[Bob] " + PREFIX + "§7You are not allowed to do this.\n",
				type("join Bob world", "Bob /epicautomessenger list"));
		// A line starting with "/" comes from the console, which has every permission, yet create
		// is refused there and writes no file.
		assertEquals("[EpicAutoMessenger] I'm sorry, but you can only use this command ingame.\n",
				type("/epicautomessenger create news"));
		assertFalse(new File("plugins/EpicAutoMessenger/messages/news.yml").exists());
	}

	@Test
	void createRefusesExistingOutsideAndMissingNames() {
		assertTrue(type(EAM + "create example_message_1").contains("§cA message with this name already exists."));
		// The name with a path step is refused before anything is written, so no file appears
		// above the messages folder.
		assertTrue(type(EAM + "create ../x").contains("§cThis is not a valid message name."));
		assertFalse(new File("plugins/EpicAutoMessenger/x.yml").exists());
		assertEquals("[Alex] " + PREFIX + "§cPlease give the message a name.\n", type(EAM + "create"));
	}

	@Test
	void unknownMessageNamesAreReported() {
		assertTrue(type(EAM + "remove news").contains("§cCan't find a message with this name."));
		assertEquals("[Alex] " + PREFIX + "§cThe AutoMessage wasn't found.\n", type(EAM + "addline news Hi"));
		assertEquals("[Alex] " + PREFIX + "§cThe AutoMessage wasn't found.\n", type(EAM + "removeline news 1"));
		assertEquals("[Alex] " + PREFIX + "§cThe AutoMessage wasn't found.\n", type(EAM + "setflag needpermission news true"));
		assertEquals("[Alex] " + PREFIX + "§cThe AutoMessage wasn't found.\n", type(EAM + "setflag permission news vip"));
		assertTrue(type(EAM + "info news").contains("§cError while searching the message."));
		assertFalse(new File("plugins/EpicAutoMessenger/messages/news.yml").exists());
	}

	@Test
	void wrongFlagValuesGetTheUsageAndUnknownFlagsAreReported() {
		assertEquals("[Alex] " + PREFIX + "§8/epicautomessenger setflag soundnotify <True/False>\n", type(EAM + "setflag soundnotify yes"));
		assertEquals("[Alex] " + PREFIX + "§8/epicautomessenger setflag countdown <seconds>\n", type(EAM + "setflag countdown soon"));
		assertEquals("[Alex] " + PREFIX + "§8/epicautomessenger setflag needpermission <True/False>\n",
				type(EAM + "setflag needpermission example_message_1 maybe"));
		assertEquals(300, file("config.yml").getInt("countdownInSeconds"));
		assertEquals("[Alex] " + PREFIX + "§cFlag not found.\n", type(EAM + "setflag colour red"));
		assertEquals("[Alex] " + PREFIX + "§cFlag not found.\n", type(EAM + "flaginfo colour"));
	}

	@Test
	void removelineRefusesLinesThatDoNotExist() {
		type(EAM + "create news", EAM + "addline news only");
		// 0 is before the first line, 2 is past the only line and "one" is no number; each gets
		// the same reply and leaves the list unchanged.
		for (String number : List.of("0", "2", "one")) {
			assertEquals("[Alex] " + PREFIX + "§7Line doesn't exist.\n", type(EAM + "removeline news " + number));
		}
		assertEquals(List.of("only"), file("messages/news.yml").getStringList("lines"));
	}
}
