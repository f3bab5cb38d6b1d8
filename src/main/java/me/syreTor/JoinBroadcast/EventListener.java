package me.syreTor.JoinBroadcast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Tells every player on every registered server when someone connects, using the JoinMessage
 * template from the config.
 */
public class EventListener implements Listener {
	Main main;
	boolean HasNoPin;
	public String joinMessage;

	public EventListener(Main main) {
		this.main = main;
	}

	@EventHandler
	public void onPlayerJoin(ServerConnectEvent e) {
		ProxiedPlayer p = e.getPlayer();
		for(Map.Entry<String, ServerInfo> server : main.getProxy().getServers().entrySet()) {
			final ServerInfo info = server.getValue();

			// Sends one message per online player, so a proxy with N players sends N messages for
			// each connect.
			for(ProxiedPlayer player : ProxyServer.getInstance().getServerInfo(info.getName()).getPlayers()) {
				joinMessage = main.config.getString("JoinMessage").replace("%player%", p.getName());
				final String message = joinMessage;
				// delayed so the joining player's target server is known
				ProxyServer.getInstance().getScheduler().schedule(main, new Runnable() {
					@Override
					public void run() {
						// %server% is filled in when the task runs, from the connect's final target,
						// which is set even if the player has since left or the connect failed.
						String text = message.replace("%server%", e.getTarget().getName());
						joinMessage = text;
						player.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', text)).create());
					}
				}, 2, TimeUnit.SECONDS);
			}
		}
	}
}
