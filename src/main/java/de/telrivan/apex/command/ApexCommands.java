/*
 * Defines the plugin's /apex command, which lists its subcommands, and /apex reload, which reloads
 * through the plugin and reports the outcome. SimpleCommandManager finds these methods through
 * their Subcommand annotations and runs them on one instance.
 */
package de.telrivan.apex.command;

import de.telrivan.apex.Apex;
import de.telrivan.apex.api.command.CommandExecutor;
import de.telrivan.apex.api.command.Subcommand;

import java.util.List;

import net.md_5.bungee.api.CommandSender;

/**
 * The plugin's own commands: {@code /apex} and {@code /apex reload}.
 */
public final class ApexCommands implements CommandExecutor {

    @Subcommand(name = "apex", usage = "/apex", description = "Lists the subcommands")
    public void apex(final CommandSender sender, final List<String> args) {
        // Lists every child registered under the top-level apex command.
        ProxyCommand.list(sender, Apex.getInstance().getCommandManager().getSubcommand("apex"));
    }

    @Subcommand(parent = "apex", name = "reload", usage = "/apex reload", permission = "apex.reload",
            description = "Reloads the configuration, language file and permissions")
    public void reload(final CommandSender sender, final List<String> args) {
        // The key picks the language file's message for the boolean that reload returns.
        ProxyCommand.send(sender, Apex.getInstance().reload() ? "reload.success" : "reload.failure");
    }

}
