package de.telrivan.apex.api.command;

/**
 * Used in a class that would hold execution methods.
 *
 * <p>
 * The methods must have the following signature:
 * <pre>
 *     @Subcommand(
 *          name = ""
 *     )
 *     public void test(CommandSender sender, List<String> args) {
 *         // ...
 *     }
 * </pre>
 * </p>
 * 
 * @see Subcommand
 */
public interface CommandExecutor {
}
