// Stand-in for the BungeeCord proxy, which no registry serves. It loads the jars in <folder>/plugins
// through the API's own PluginManager, as the proxy does, then plays the console and players from
// standard input: "join NAME", "perm NAME NODE", "chat NAME /LINE", "end"; any other line is a
// console command. Players cannot connect to it over the network.
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class StandInProxy extends ProxyServer {

    private final Logger logger = Logger.getLogger("Proxy");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = this.sender("CONSOLE", null);
    private final File folder;

    private StandInProxy(final File folder) {
        this.folder = folder;
    }

    public static void main(final String[] args) throws Exception {
        final StandInProxy proxy = new StandInProxy(new File(args[0]));
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();

        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("end"); ) {
            final String[] words = line.trim().split(" ", 3);
            if (words[0].equals("join")) {
                final UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
                final ProxiedPlayer player = (ProxiedPlayer) proxy.sender(words[1], uuid);
                proxy.players.put(words[1], player);
                // A join fires only PostLoginEvent, with no target server and a callback that does
                // nothing; BungeeCord fires LoginEvent before it.
                proxy.pluginManager.callEvent(new PostLoginEvent(player, null, (event, error) -> { }));
            } else if (words[0].equals("perm")) {
                System.out.println(words[1] + " has " + words[2] + ": " + proxy.getPlayer(words[1]).hasPermission(words[2]));
            } else if (words[0].equals("chat")) {
                proxy.pluginManager.dispatchCommand(proxy.getPlayer(words[1]), words[2].substring(1));
            } else if (!line.trim().isEmpty() && !proxy.pluginManager.dispatchCommand(proxy.console, line.trim())) {
                System.out.println("Command not found");
            }
        }

        for (final Plugin plugin : proxy.pluginManager.getPlugins()) plugin.onDisable();
        System.exit(0);
    }

    /** A console (uuid null, every permission) or a player whose checks fire PermissionCheckEvent */
    private CommandSender sender(final String name, final UUID uuid) {
        final Class<?> type = uuid == null ? CommandSender.class : ProxiedPlayer.class;
        return (CommandSender) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName": case "toString": return name;
                case "getUniqueId": return uuid;
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "getGroups": case "getPermissions": return Collections.emptyList();
                case "hasPermission":
                    // The event always starts at false, and a player's groups and permissions are
                    // empty, whereas BungeeCord starts it from whether the player's configured
                    // permissions contain the node.
                    return uuid == null || this.pluginManager.callEvent(new PermissionCheckEvent((CommandSender) self, (String) args[0], false)).hasPermission();
                case "sendMessage":
                    final Object message = args[args.length - 1];
                    System.out.println("[" + name + "] " + (message instanceof BaseComponent ? ((BaseComponent) message).toPlainText() : message));
                    return null;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    @Override public Logger getLogger() { return this.logger; }
    @Override public PluginManager getPluginManager() { return this.pluginManager; }
    @Override public File getPluginsFolder() { return new File(this.folder, "plugins"); }
    /**
     * Names match by exact case here; BungeeCord's name lookup ignores case.
     */
    @Override public ProxiedPlayer getPlayer(final String name) { return this.players.get(name); }
    @Override public CommandSender getConsole() { return this.console; }
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    /**
     * Gives back the key and ignores the arguments, where BungeeCord looks the key up in its
     * message bundle and formats the arguments into it.
     */
    @Override public String getTranslation(final String name, final Object... args) { return name; }

    @Override
    public ProxiedPlayer getPlayer(final UUID uuid) {
        return this.players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** The proxy's settings, of which dispatchCommand reads only whether commands are logged: no */
    @Override
    public ProxyConfig getConfig() {
        return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (self, method, args) -> false);
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not played by the stand-in");
    }

    /**
     * Each member from here down throws, where BungeeCord returns its real value or acts.
     */
    @Override public String getName() { throw unsupported(); }
    @Override public String getVersion() { throw unsupported(); }
    @Override public Collection<ProxiedPlayer> getPlayers() { throw unsupported(); }
    @Override public Map<String, ServerInfo> getServers() { throw unsupported(); }
    @Override public ServerInfo getServerInfo(final String name) { throw unsupported(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
    @Override public void setConfigurationAdapter(final ConfigurationAdapter adapter) { throw unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
    @Override public void setReconnectHandler(final ReconnectHandler handler) { throw unsupported(); }
    @Override public void stop() { throw unsupported(); }
    @Override public void stop(final String reason) { throw unsupported(); }
    @Override public void registerChannel(final String channel) { throw unsupported(); }
    @Override public void unregisterChannel(final String channel) { throw unsupported(); }
    @Override public Collection<String> getChannels() { throw unsupported(); }
    @Override public String getGameVersion() { throw unsupported(); }
    @Override public int getProtocolVersion() { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(final String n, final InetSocketAddress a, final String m, final boolean r) { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(final String n, final SocketAddress a, final String m, final boolean r) { throw unsupported(); }
    @Override public TaskScheduler getScheduler() { throw unsupported(); }
    @Override public int getOnlineCount() { throw unsupported(); }
    @Override public void broadcast(final String message) { throw unsupported(); }
    @Override public void broadcast(final BaseComponent... message) { throw unsupported(); }
    @Override public void broadcast(final BaseComponent message) { throw unsupported(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(final String name) { throw unsupported(); }
    @Override public Title createTitle() { throw unsupported(); }
    @Override public Unsafe unsafe() { throw unsupported(); }

}
