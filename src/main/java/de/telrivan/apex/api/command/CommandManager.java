package de.telrivan.apex.api.command;

import java.util.Collection;
import java.util.List;

import net.md_5.bungee.api.CommandSender;

/**
 * Manages command registrations and discovery.
 */
public interface CommandManager {

    /**
     * Checks whether a command by the provided name exists.
     *
     * @param name The name of the command.
     *
     * @return {@code true} if the command exists, {@code false} otherwise.
     */
    boolean exists(final String name);

    /**
     * Registers all the commands from the provided class.
     *
     * @param executorClass Class containing commands.
     *
     * @return {@code true} if registration was successful, {@code false} otherwise.
     *
     * @apiNote This class will only be instantiated if the executor has one or more commands as per
     * the {@link de.telrivan.apex.api.command.Subcommand} annotation.
     */
    boolean register(final Class<? extends CommandExecutor> executorClass);

    /**
     * Executes the internal command operations
     *
     * @param sender Who's sending the command
     * @param name   The base name of the command (e.g. /apex, the command being "apex")
     * @param args   The list of arguments after the above base command.
     *               Arguments will still contain subcommands if necessary.
     *               This will go through multiple thresholds of subcommands if necessary (e.g. /apex apex apex name a b will go through the apex subcommands to lead to only "a" and "b".
     *
     * @return The response of the execution.
     *
     * @apiNote This will <b>always</b> return a response other than null.
     *
     * @see ExecutionResponse
     */
    ExecutionResponse execute(final CommandSender sender, final String name, final List<String> args);

    /**
     * Gets a list of defined subcommands.
     *
     * @return A collection of subcommand names.
     *
     * @apiNote The implementation <b>does not</b> have to return a collection that can be modified.
     */
    Collection<String> getSubcommands();

    /**
     * Gets a list of actual subcommand objects.
     *
     * <p>
     * This is <b>not</b> the same as {@link #getSubcommands()} which simply returns a list of subcommand names.
     * </p>
     *
     * @return A collection of subcommand objects.
     *
     * @apiNote The implementation <b>does not</b> have to return a collection that can be modified.
     */
    Collection<Command> getRawCommands();

    /**
     * Unlike execute, no non-null result is promised here. Callers should be ready for an unknown
     * name to give null or an exception; Command.get, for example, throws IllegalArgumentException
     * for an unknown child.
     */
    Command getSubcommand(final String name);

}
