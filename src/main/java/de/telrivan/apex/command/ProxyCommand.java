package de.telrivan.apex.command;

import de.telrivan.apex.Apex;
import de.telrivan.apex.api.command.Command;
import de.telrivan.apex.api.command.CommandManager;
import de.telrivan.apex.api.command.ExecutionResponse;

import java.util.Arrays;
import java.util.Locale;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * The proxy's command for a top-level name: runs it through the command manager and answers the
 * sender with the language file's message for the response.
 */
public final class ProxyCommand extends net.md_5.bungee.api.plugin.Command {

    public ProxyCommand(final String name) {
        super(name);
    }

    @Override
    public void execute(final CommandSender sender, final String[] args) {
        final CommandManager manager = Apex.getInstance().getCommandManager();
        final ExecutionResponse response = manager.execute(sender, this.getName(), Arrays.asList(args));

        switch (response) {
            case SUCCESS:
                return;
            case INVALID_ARGS:
            case INVALID_ARGS_SILENT:
                final Command parent = manager.getSubcommand(this.getName());
                final Command command = args.length > 0 && parent.has(args[0]) ? parent.get(args[0]) : parent;
                send(sender, "command.usage", command.getUsage());
                if (response == ExecutionResponse.INVALID_ARGS) list(sender, parent);
                return;
            default:
                send(sender, "command." + response.name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Sends one line for each of the parent's subcommands: name, usage and description.
     */
    static void list(final CommandSender sender, final Command parent) {
        for (final Command command : parent.getSubcommands()) {
            send(sender, "command.entry", command.getName(), command.getUsage(), command.getDescription());
        }
    }

    /**
     * Sends the sender the translation of the key.
     */
    static void send(final CommandSender sender, final String key, final Object... args) {
        sender.sendMessage(new TextComponent(Apex.getInstance().getTranslation(key, args)));
    }

}
