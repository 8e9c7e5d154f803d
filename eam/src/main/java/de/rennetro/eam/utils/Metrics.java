package de.rennetro.eam.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Sends usage statistics of the plugin to the statistics server named by url in
 * plugins/<name>/metrics.yml. An empty url, as written on first start, sends nothing.
 */
public class Metrics {

	private final Plugin plugin;
	private final String url;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
		File file = new File("plugins/" + plugin.getName() + "/metrics.yml");
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		if (cfg.getString("url") == null) {
			cfg.set("url", "");
			cfg.save(file);
		}
		url = cfg.getString("url");
	}

	public void start() {
		if (url.isEmpty()) {
			return;
		}
		// At once, then every ten minutes (20 ticks a second).
		Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {

			public void run() {
				send();
			}
		}, 0, 20 * 60 * 10);
	}

	private void send() {
		try {
			String data = "plugin=" + URLEncoder.encode(plugin.getName(), "UTF-8")
					+ "&version=" + URLEncoder.encode(plugin.getDescription().getVersion(), "UTF-8")
					+ "&players=" + Bukkit.getOnlinePlayers().size();
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream()) {
				out.write(data.getBytes(StandardCharsets.UTF_8));
			}
			// Reading the answer completes the request and throws on an error status.
			con.getInputStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
