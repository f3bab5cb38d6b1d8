/*
 * Integration tests copy the packaged plug-in jar into a plug-ins folder, have StubProxy load and
 * enable it, then check what each mock player was sent. The class setup must run first: it removes
 * any old config so that enabling writes the default again, and it builds one StubProxy that every
 * test shares, so received messages stay keyed by player name across tests. texts renders a
 * player's messages as legacy text, and colour builds the matching expected string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.connection.ProxiedPlayer;

// Runs the built jar as the stand-in proxy loads it.
public class JoinBroadcastIT {
	static File plugins = new File("target/it-plugins");
	static StubProxy proxy;

	@BeforeClass
	public static void start() throws Exception {
		// Removed before the proxy enables the plug-in, so enableCopiesDefaultConfig sees a
		// freshly written default.
		new File(plugins, "JoinBroadcast/config.yml").delete();
		plugins.mkdirs();
		Files.copy(Paths.get("target/JoinBroadcast.jar"), new File(plugins, "JoinBroadcast.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		proxy = new StubProxy(plugins);
	}

	static List<String> texts(String player) {
		return proxy.received.get(player).stream().map(m -> BaseComponent.toLegacyText(m)).collect(Collectors.toList());
	}

	static String colour(String text) {
		// Adds the leading white code and turns & codes into § codes, e.g. "&a/pin" becomes
		// "§f§a/pin".
		return "§f" + ChatColor.translateAlternateColorCodes('&', text);
	}

	@Test
	public void enableCopiesDefaultConfig() throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), Files.readAllBytes(new File(plugins, "JoinBroadcast/config.yml").toPath()));
	}

	@Test
	public void connectIsToldToPlayersOnServers() throws Exception {
		proxy.connect("alice", "lobby");
		proxy.connect("bob", "survival");
		proxy.connect("carol", "lobby");
		// Join messages go through the scheduler, so without waiting here the lists could still be
		// empty.
		proxy.await();
		// The expected lists show that a player gets only joins made after their own, whatever
		// server either is on.
		assertEquals(Arrays.asList(colour("&7[&a+&7] &ebob &7joined &bsurvival"), colour("&7[&a+&7] &ecarol &7joined &blobby")), texts("alice"));
		assertEquals(Arrays.asList(colour("&7[&a+&7] &ecarol &7joined &blobby")), texts("bob"));
		assertEquals(Arrays.asList(), texts("carol"));
	}

	@Test
	public void startSendsHeaderAndCommands() throws Exception {
		ProxiedPlayer p = proxy.player("dave");
		// Start is static, so it is invoked with a null receiver.
		proxy.plugins.getPlugin("JoinBroadcast").getClass().getMethod("Start", ProxiedPlayer.class).invoke(null, p);
		assertEquals(Arrays.asList(colour("&7(&c!&7) &cStaff&7Auth &6 by ExampleDev &7(&c!&7)"), colour("&7(&c!&7) &cCommands&7 (Hover for Info) &7(&c!&7)"),
				colour("&a/setpin <PIN>"), colour("&a/setpin <TARGET> <PIN>"), colour("&a/pin <PIN>")), texts("dave"));
		String[][] entries = {{"/setpin", "Set your PIN!"}, {"/setpin", "Change the pin of another player!"}, {"/pin", "Authenticate with your pin!"}};
		for(int i = 0; i < 3; i++) {
			// The offset 2 skips the two header lines.
			BaseComponent entry = proxy.received.get("dave").get(i + 2)[0];
			assertEquals(ClickEvent.Action.RUN_COMMAND, entry.getClickEvent().getAction());
			assertEquals(entries[i][0], entry.getClickEvent().getValue());
			assertEquals(entries[i][1], BaseComponent.toPlainText((BaseComponent[]) ((Text) entry.getHoverEvent().getContents().get(0)).getValue()));
		}
	}
}
