/*
 * Wires the plugin together on the proxy. onEnable sets the shared instance, reads config.yml and
 * lang.yml, and loads the permission store from permissions.yml. It then registers ApexCommands,
 * one proxy command per top-level name, and this class as event listener. Each of those files is
 * copied from the jar into the data folder when absent, before it is read. First logins get a
 * stored user holding every default group, and players' permission checks are answered from their
 * stored user. reload re-reads both YAML files and, if it changed, the permission file; onDisable
 * saves the permissions.
 */
package de.telrivan.apex;

import de.telrivan.apex.api.backend.PermissionManager;
import de.telrivan.apex.api.command.CommandManager;
import de.telrivan.apex.api.entity.Group;
import de.telrivan.apex.api.entity.User;
import de.telrivan.apex.backend.YamlPermissionManager;
import de.telrivan.apex.command.ApexCommands;
import de.telrivan.apex.command.ProxyCommand;
import de.telrivan.apex.command.SimpleCommandManager;
import de.telrivan.apex.entity.ApexUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Level;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

/**
 * The plugin that the proxy loads: creates the managers on the files in its data folder, and
 * answers the proxy's permission checks from the players' users.
 */
public final class ApexPlugin extends Apex implements Listener {

    /** Reads the configuration and language file */
    private static final ConfigurationProvider YAML = ConfigurationProvider.getProvider(YamlConfiguration.class);

    /** The loaded config.yml */
    private Configuration config;

    /** The loaded lang.yml */
    private Configuration lang;

    /** Whether the plugin is enabled */
    private boolean enabled;

    /**
     * Null until onEnable assigns it; onDisable and both event handlers use it.
     */
    private PermissionManager permissionManager;

    /**
     * Filled in onEnable with the commands of ApexCommands; ProxyCommand reaches it through the
     * shared instance.
     */
    private CommandManager commandManager;

    @Override
    public void onEnable() {
        // Set first, because the commands and ProxyCommand reach the plugin through the shared
        // instance.
        setInstance(this);

        // An unreadable config, language or permission file aborts enabling: onEnable cannot
        // declare IOException, so the error is rethrown unchecked.
        try {
            this.read();
            this.permissionManager = new YamlPermissionManager(this.file("permissions.yml"));
        } catch (final IOException ex) {
            throw new UncheckedIOException(ex);
        }
        // The boolean that load returns is ignored here; when the file cannot be parsed, the
        // manager simply stays empty.
        this.permissionManager.load();

        this.commandManager = new SimpleCommandManager();
        this.commandManager.register(ApexCommands.class);
        // Only top-level names reach the proxy. Children are resolved inside the command manager
        // from the arguments, so /apex reload arrives as name apex with arguments [reload].
        for (final String name : this.commandManager.getSubcommands()) {
            this.getProxy().getPluginManager().registerCommand(this, new ProxyCommand(name));
        }

        // Registered last, after the permissions are loaded, so the first event already finds the
        // stored users.
        this.getProxy().getPluginManager().registerListener(this, this);
        this.setEnabled(true);
    }

    @Override
    public void onDisable() {
        this.permissionManager.save();
        this.setEnabled(false);
    }

    @EventHandler
    public void onPostLogin(final PostLoginEvent event) {
        final ProxiedPlayer player = event.getPlayer();
        // Known players keep their stored groups; only players without a stored user get defaults.
        if (this.permissionManager.exists(player)) return;

        // Not virtual, so the new user is written out on the next save.
        final User user = new ApexUser(this.permissionManager.getMatcher(), player.getName(), player.getUniqueId(), false);
        // Every group marked default is added: none when no group has default: true, all of them
        // when several do.
        for (final Group group : this.permissionManager.getGroups()) {
            if (group.isDefault()) user.add(group);
        }
        // register refuses a UUID it already holds, but the exists check above has ruled that out.
        this.permissionManager.register(user);
    }

    @EventHandler
    public void onPermissionCheck(final PermissionCheckEvent event) {
        // Console and other senders keep the proxy's own answer.
        if (!(event.getSender() instanceof ProxiedPlayer)) return;

        final User user = this.permissionManager.getUser((ProxiedPlayer) event.getSender());
        // With no stored user the event is left unchanged; otherwise the user's own nodes and its
        // groups replace the proxy's answer.
        if (user != null) event.setHasPermission(user.hasPermission(event.getPermission()));
    }

    /**
     * Reads config.yml and lang.yml.
     */
    private void read() throws IOException {
        // Both files go through file(), so a fresh data folder gets the jar's copies before
        // loading. config is assigned before lang.yml is read, so a failure in lang.yml leaves the
        // new config with the old lang.
        this.config = YAML.load(this.file("config.yml"));
        this.lang = YAML.load(this.file("lang.yml"));
    }

    /**
     * Gets a file of the data folder, copied from the jar first when it is missing.
     */
    private File file(final String name) throws IOException {
        final File file = new File(this.getDataFolder(), name);
        // Only missing files are copied, so edits in the data folder are kept. The folder is
        // created first because Files.copy needs the parent directory.
        if (!file.exists()) {
            Files.createDirectories(this.getDataFolder().toPath());
            try (InputStream in = this.getResourceAsStream(name)) {
                Files.copy(in, file.toPath());
            }
        }

        return file;
    }

    @Override
    public boolean reload() {
        try {
            // A read failure returns false before the permissions are touched.
            this.read();
        } catch (final IOException ex) {
            this.getLogger().log(Level.WARNING, "Could not read the configuration", ex);
            return false;
        }

        // With false, the permission file is re-read only when its modification time differs from
        // the last load or save. Unsaved in-memory changes therefore survive a reload when the
        // file is unchanged.
        return this.permissionManager.reload(false);
    }

    @Override
    public boolean isDebug() {
        // A missing key reads as false, so debug output stays off unless config.yml sets it.
        return this.config.getBoolean("debug");
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Configuration getConfig() {
        return this.config;
    }

    @Override
    public CommandManager getCommandManager() {
        return this.commandManager;
    }

    @Override
    public PermissionManager getPermissionManager() {
        return this.permissionManager;
    }

    @Override
    public String getTranslation(final String key, final Object... args) {
        // A missing key is returned as is, so reload.success shows literally if lang.yml lacks it.
        // Otherwise the message is a String.format pattern filled with args: the pattern "Usage:
        // %s" with "/apex" gives "Usage: /apex".
        final String message = this.lang.getString(key, null);
        return message == null ? key : String.format(message, args);
    }

    @Override
    public void debug(final Level level, final String message, final Object... args) {
        // Formatting happens only when debug is on.
        if (this.isDebug()) this.getLogger().log(level, String.format(message, args));
    }

    @Override
    public void debug(final Level level, final String message, final Exception exception) {
        if (this.isDebug()) this.getLogger().log(level, message, exception);
    }

}
