/*
 * On enable, the plugin instance is stored for static lookup, config.yml is created in the data
 * folder from the bundled default when absent, and the YAML is loaded into config. An
 * EventListener is then registered with this instance, and it reads config when players connect,
 * so loading comes first. Start sends a player a short help listing of clickable commands.
 */
package me.syreTor.JoinBroadcast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

	static String prefix;
	private static Main instance;
	/**
	 * Stays null if loading fails; the listener reads the "JoinMessage" key from it.
	 */
	Configuration config;

	public void onEnable() {
		instance = this;
		if(!getDataFolder().exists()) {
			getDataFolder().mkdir();
		}
		File file = new File(getDataFolder(), "config.yml");
		// The bundled copy is written only on first run, so an edited config.yml is kept across
		// restarts.
		if(!file.exists()) {
			try (InputStream in = getResourceAsStream("config.yml")) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Reads the file on disk rather than the resource, so either the file just copied or
			// an existing one is what gets loaded.
			config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		getProxy().getPluginManager().registerListener(this, new EventListener(this));
		getLogger().info("JoinBroadcast by ExampleDev successfully loaded!");
	}

	public static Main getInstance() {
		return instance;
	}

	/**
	 * Each command line is a separate component: clicking it runs the given command text, and
	 * hovering shows a short description.
	 */
	public static void Start(ProxiedPlayer p) {
		p.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', "&7(&c!&7) &cStaff&7Auth &6 by ExampleDev &7(&c!&7)")).create());
		p.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', "&7(&c!&7) &cCommands&7 (Hover for Info) &7(&c!&7)")).create());


		TextComponent message = new TextComponent(ChatColor.translateAlternateColorCodes('&', "&a/setpin <PIN>"));
		message.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/setpin"));
		message.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Set your PIN!").create()));
		p.sendMessage(message);

		TextComponent message2 = new TextComponent(ChatColor.translateAlternateColorCodes('&', "&a/setpin <TARGET> <PIN>"));
		message2.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/setpin"));
		message2.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Change the pin of another player!").create()));
		p.sendMessage(message2);

		TextComponent message3 = new TextComponent(ChatColor.translateAlternateColorCodes('&', "&a/pin <PIN>"));
		message3.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pin"));
		message3.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Authenticate with your pin!").create()));
		p.sendMessage(message3);
	}

}
