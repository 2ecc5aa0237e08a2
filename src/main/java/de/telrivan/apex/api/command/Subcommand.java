package de.telrivan.apex.api.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Portrays a subcommand for an associated command.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subcommand {

    /**
     * Gets the name of the parent command, or {@code $} if this is a parent itself.
     *
     * @return The parent's name.
     */
    String parent() default "$";

    /**
     * Gets the name of the subcommand.
     *
     * @return The name of the subcommand.
     */
    String name();

    /**
     * Gets the command's usage.
     *
     * @return The command's usage.
     */
    String usage() default "";

    /**
     * Get whether the command can be run from console.
     *
     * @return True if the command can be run from console.
     */
    boolean console() default true;

    /**
     * Gets the command's required permission.
     *
     * @return The command's required permission.
     */
    String permission() default "apex.use";

    /**
     * Gets the description of the command.
     *
     * @return The description of the command.
     */
    String description() default "No description provided";

    /**
     * Defaults to an empty array. Command copies no field from it, so it is only reachable through
     * Command.getAnnotation().
     */
    String[] operations() default {};

}
