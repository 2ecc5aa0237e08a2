package de.telrivan.apex;

import com.google.common.base.Preconditions;

import de.telrivan.apex.api.backend.PermissionManager;
import de.telrivan.apex.api.command.CommandManager;

import java.util.logging.Level;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

/**
 * Abstract plugin base that concrete plugins extend. getInstance only returns a usable object
 * after the subclass has called setInstance with itself.
 */
public abstract class Apex extends Plugin {

    /** The plugin's instance */
    private static Apex instance;

    /**
     * Gets the Apex plugin instance.
     *
     * @return The apex plugin instance
     */
    public static Apex getInstance() {
        // Returns null until setInstance has run, so code that runs before the subclass registers
        // itself sees null here.
        return instance;
    }

    /**
     * Set the plugin's instance.
     */
    protected static void setInstance(final Apex instance) {
        // Null is rejected, so the instance can be replaced by a later call but never cleared
        // through this method.
        Preconditions.checkNotNull(instance, "instance");
        Apex.instance = instance;
    }

    /**
     * Reloads the plugin, as far as it is able.
     *
     * @return {@code true} if the reload was performed, {@code false} otherwise.
     */
    public abstract boolean reload();

    public abstract boolean isDebug();

    public abstract boolean isEnabled();

    /**
     * Sets whether the plugin is enabled.
     *
     * @param enabled {@code true} if the plugin should be enabled, {@code false} otherwise.
     */
    public abstract void setEnabled(final boolean enabled);

    /**
     * Gets the configuration associated with this plugin.
     *
     * @return The configuration.
     */
    public abstract Configuration getConfig();

    public abstract CommandManager getCommandManager();

    public abstract PermissionManager getPermissionManager();

    /**
     * Gets a translation from the language file.
     *
     * @param key The language key.
     * @param args The arguments to format the message with.
     *
     * @return The translated message.
     */
    public abstract String getTranslation(final String key, final Object... args);

    /**
     * Used to log debug messages.
     *
     * @param level The log level.
     * @param message The message to log.
     * @param args The arguments to format the message with.
     */
    public abstract void debug(final Level level, final String message, final Object... args);

    /**
     * Used to log debug messages.
     *
     * @param level The log level.
     * @param message The message to log.
     * @param exception The exception associated with this message.
     */
    public abstract void debug(final Level level, final String message, final Exception exception);

}
