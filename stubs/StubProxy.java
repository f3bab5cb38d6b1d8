// Stand-in for the BungeeCord proxy, which no registry serves (only its API is). It loads plug-ins
// from a folder through the API's real PluginManager and gives them Mockito-built players, servers
// and a scheduler that answer only what the plug-in calls.
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StubProxy {
	final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	// player name -> name of the server the player is on
	final Map<String, String> on = new ConcurrentHashMap<>();
	final Map<String, List<BaseComponent[]>> received = new LinkedHashMap<>();
	ScheduledExecutorService tasks = Executors.newSingleThreadScheduledExecutor();
	PluginManager plugins;

	StubProxy(File pluginsFolder) {
		TaskScheduler scheduler = mock(TaskScheduler.class, a -> {
			tasks.schedule((Runnable) a.getArgument(1), a.getArgument(2), a.getArgument(3));
			return null;
		});
		ProxyServer proxy = mock(ProxyServer.class, a -> {
			switch(a.getMethod().getName()) {
			case "getLogger": return Logger.getLogger("Proxy");
			case "getPluginsFolder": return pluginsFolder;
			case "getPluginManager": return plugins;
			case "getServers": return servers;
			case "getServerInfo": return servers.get(a.getArgument(0));
			case "getScheduler": return scheduler;
			}
			return RETURNS_DEFAULTS.answer(a);
		});
		ProxyServer.setInstance(proxy);
		plugins = new PluginManager(proxy);
		plugins.detectPlugins(pluginsFolder);
		plugins.loadPlugins();
		plugins.enablePlugins();
	}

	ServerInfo server(String name) {
		return servers.computeIfAbsent(name, n -> mock(ServerInfo.class, a -> {
			switch(a.getMethod().getName()) {
			case "getName": return n;
			case "getPlayers": return on.keySet().stream().filter(p -> on.get(p).equals(n)).map(players::get).collect(Collectors.toList());
			}
			return RETURNS_DEFAULTS.answer(a);
		}));
	}

	ProxiedPlayer player(String name) {
		received.put(name, new CopyOnWriteArrayList<>());
		return mock(ProxiedPlayer.class, a -> {
			switch(a.getMethod().getName()) {
			case "getName": return name;
			case "sendMessage":
				Object m = a.getRawArguments()[0];
				received.get(name).add(m instanceof BaseComponent ? new BaseComponent[] {(BaseComponent) m} : (BaseComponent[]) m);
				return null;
			}
			return RETURNS_DEFAULTS.answer(a);
		});
	}

	// Fires the event as the proxy does, then puts the player on the event's target once connected.
	void connect(String name, String server) {
		ProxiedPlayer p = players.computeIfAbsent(name, this::player);
		ServerConnectEvent e = plugins.callEvent(new ServerConnectEvent(p, server(server), ServerConnectEvent.Reason.JOIN_PROXY));
		on.put(name, e.getTarget().getName());
	}

	// Waits for every scheduled task to run.
	void await() throws InterruptedException {
		tasks.shutdown();
		tasks.awaitTermination(1, TimeUnit.MINUTES);
		tasks = Executors.newSingleThreadScheduledExecutor();
	}

	// Start: StubProxy <plugins folder> player@server...
	public static void main(String[] args) throws Exception {
		StubProxy proxy = new StubProxy(new File(args[0]));
		for(int i = 1; i < args.length; i++) {
			String[] join = args[i].split("@");
			proxy.connect(join[0], join[1]);
		}
		proxy.await();
		proxy.received.forEach((name, messages) -> messages.forEach(m -> System.out.println(name + ": " + BaseComponent.toLegacyText(m))));
	}
}
