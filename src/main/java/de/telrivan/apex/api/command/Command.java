package de.telrivan.apex.api.command;

import com.google.common.base.Preconditions;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A command built from a Subcommand annotation and the method it marks. Only a parent, whose
 * parent attribute is "$", may hold children. Children cannot hold children, so the tree is at
 * most two levels deep.
 */
public final class Command {

    /** The method associated with this subcommand */
    private final Method method;

    /** The command name */
    private final String name;

    /** The command usage */
    private final String usage;

    /** The parent */
    private final String parent;

    /** Console capability */
    private final boolean console;

    /** The command's required permission */
    private final String permission;

    /** The command description */
    private final String description;

    /** The command's annotation */
    private final Subcommand annotation;

    /** Children subcommands. */
    private final LinkedList<Command> sub;

    /**
     * Instantiate a newly discovered command.
     *
     * @param annotation The annotation applying to a command.
     * @param method The method to run during execution.
     */
    private Command(final Subcommand annotation, final Method method) {
        // Every annotation attribute is read once here, and the getters return these fields.
        this.method = method;
        this.annotation = annotation;

        this.name = annotation.name();
        this.usage = annotation.usage();
        this.parent = annotation.parent();
        this.console = annotation.console();
        this.permission = annotation.permission();
        this.description = annotation.description();

        // Children keep insertion order. has and get scan this list in order, so the first
        // case-insensitive name match wins when two children share a name.
        this.sub = new LinkedList<>();
    }

    /**
     * Instantiates a new command instance using the provided parameters.
     *
     * @param annotation The annotation to apply to the command.
     * @param method The method associated with the command.
     * 
     * @return The command provided with the parameters given.
     */
    public static Command from(final Subcommand annotation, final Method method) {
        // Null checks happen here because the private constructor dereferences the annotation
        // immediately.
        Preconditions.checkNotNull(annotation, "subcommand null");
        Preconditions.checkNotNull(method, "method null");

        return new Command(annotation, method);
    }

    /**
     * Adds a subcommand to this command.
     *
     * @param annotation Subcommand annotation.
     * @param method The method associated with it.
     */
    public void add(final Subcommand annotation, final Method method) {
        // Null arguments fail before the parent check below, with the same messages that from()
        // uses.
        if (annotation == null) throw new NullPointerException("subcommand null");
        if (method == null) throw new NullPointerException("method null");

        // Adding to a child throws, which caps nesting at one level. The new child's own parent
        // attribute is not compared with this command's name.
        if (!this.parent.equals("$")) throw new IllegalStateException("subcommands cannot have subcommands");

        // Duplicate names are not rejected. A repeated name is shadowed by the earlier entry
        // during lookup.
        this.sub.add(Command.from(annotation, method));
    }

    /**
     * Gets the subcommands associated with this command.
     *
     * <p>
     * This is an unmodifiable reference and must be changed through {@link #add(Subcommand, Method)}.
     * </p>
     *
     * @return The subcommands associated with this command.
     */
    public List<Command> getSubcommands() {
        // This is a read-only view, not a copy, so children added later appear in lists that were
        // already handed out.
        return Collections.unmodifiableList(this.sub);
    }

    /**
     * Checks whether there is a subcommand with the provided name.
     *
     * @param name The name of the subcommand.
     *
     * @return {@code true} if it exists, {@code false} otherwise.
     */
    public boolean has(final String name) {
        // The match ignores case, so "Reload" and "reload" find the same child. A null name finds
        // nothing, since equalsIgnoreCase(null) is false.
        for (final Command command : sub) {
            if (command.getName().equalsIgnoreCase(name)) return true;
        }

        return false;
    }

    /**
     * Checks whether the command provided is a parent or child command.
     *
     * <p>
     * A parent command is one which contains subcommands in which it can run, e.g.
     * {@code /apex reload} would be the child, while {@code apex} is the command, or parent.
     * If the parent is set to anything other than {@code $}, then it cannot be a parent.
     * </p>
     *
     * @return {@code true} if the command is a parent, {@code false} otherwise.
     */
    public boolean isParent() {
        // "$" is the annotation's default parent, so a command declared without a parent counts as
        // a parent.
        return this.parent.equals("$");
    }

    /**
     * Gets the command's parent.
     *
     * @return The command's parent if one exists, returns {@code $} otherwise.
     */
    public String getParent() {
        return this.parent;
    }

    /**
     * Gets the subcommand associated with the provided name.
     *
     * @param name The subcommand's name.
     *
     * @return The command provided.
     *
     * @throws IllegalArgumentException If no subcommand with the name exists.
     */
    public Command get(final String name) {
        Preconditions.checkNotNull(name);
        // An unknown name throws IllegalArgumentException here, so the loop below finds a match
        // whenever the list is unchanged since this check.
        Preconditions.checkArgument(this.has(name));

        for (final Command command : this.sub) {
            if (command.getName().equalsIgnoreCase(name)) return command;
        }

        // Not reached while the list is unchanged since the has check above.
        return null;
    }

    /**
     * Checks whether this parent has any child commands.
     *
     * @return {@code true} if there are children, {@code false} otherwise.
     */
    public boolean hasChildren() {
        return !this.sub.isEmpty();
    }

    /**
     * Gets the method for this execution.
     *
     * @return The command's method for execution
     */
    public Method getMethod() {
        return this.method;
    }

    /**
     * Gets the command's name
     *
     * @return The command's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Get the command's usage
     *
     * @return The command usage
     */
    public String getUsage() {
        return this.usage;
    }

    /**
     * Gets whether the command can be run from console
     *
     * @return True if the command can be run from a console
     */
    public boolean isConsole() {
        return this.console;
    }

    /**
     * Gets the command's required permission
     *
     * @return The command's required permission
     */
    public String getPermission() {
        return this.permission;
    }

    /**
     * Gets the description of the command
     *
     * @return The description of the command
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Gets the annotation associated with this command.
     *
     * @return The command's annotation.
     */
    public Subcommand getAnnotation() {
        return this.annotation;
    }

}
