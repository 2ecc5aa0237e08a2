/*
 * Builds a command tree from the annotated public methods of executor classes and dispatches
 * argument lists to it. register makes one executor instance per class and records which instance
 * each method runs on. execute walks from a top-level name down through matching child names,
 * checks console use and permission, then invokes the method with the remaining arguments. A
 * parent of "$" marks a top-level command, and a child's parent must be a registered top-level
 * name.
 */
package de.telrivan.apex.command;

import com.google.common.base.Preconditions;

import de.telrivan.apex.api.command.Command;
import de.telrivan.apex.api.command.CommandExecutor;
import de.telrivan.apex.api.command.CommandManager;
import de.telrivan.apex.api.command.ExecutionResponse;
import de.telrivan.apex.api.command.Subcommand;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Keeps the commands of registered executors and runs their methods.
 */
public final class SimpleCommandManager implements CommandManager {

    /** Top-level commands by lower-case name */
    private final Map<String, Command> commands;

    /** The executor instance that each command method runs on */
    private final Map<Method, CommandExecutor> executors;

    public SimpleCommandManager() {
        this.commands = new LinkedHashMap<>();
        this.executors = new HashMap<>();
    }

    @Override
    public boolean exists(final String name) {
        // Only top-level names; children are found through Command.has.
        return this.commands.containsKey(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean register(final Class<? extends CommandExecutor> executorClass) {
        Preconditions.checkNotNull(executorClass, "executorClass");

        final List<Method> methods = new ArrayList<>();
        // getMethods lists only public methods, inherited ones included.
        for (final Method method : executorClass.getMethods()) {
            if (method.isAnnotationPresent(Subcommand.class)) methods.add(method);
        }
        // With no annotated methods, nothing is registered and no instance is made.
        if (methods.isEmpty()) return false;

        final CommandExecutor executor;
        try {
            // Needs a public no-argument constructor; one instance serves every method of the
            // class.
            executor = executorClass.getConstructor().newInstance();
        } catch (final ReflectiveOperationException ex) {
            return false;
        }

        // Parents first, so that children find a parent of the same class.
        methods.sort(Comparator.comparing(method -> !method.getAnnotation(Subcommand.class).parent().equals("$")));

        boolean registered = true;
        for (final Method method : methods) {
            final Subcommand annotation = method.getAnnotation(Subcommand.class);
            // A second top-level command with the same lower-case name replaces the first.
            if (annotation.parent().equals("$")) {
                this.commands.put(annotation.name().toLowerCase(Locale.ROOT), Command.from(annotation, method));
            } else if (this.exists(annotation.parent())) {
                this.getSubcommand(annotation.parent()).add(annotation, method);
            } else {
                // An orphan is skipped, but the rest still register and the whole call answers
                // false.
                registered = false;
                continue;
            }
            this.executors.put(method, executor);
        }

        return registered;
    }

    @Override
    public ExecutionResponse execute(final CommandSender sender, final String name, final List<String> args) {
        // With nothing registered, every call is an internal error, even for unknown names.
        if (this.commands.isEmpty()) return ExecutionResponse.INTERNAL_ERROR;
        if (!this.exists(name)) return ExecutionResponse.NOT_EXIST;

        Command command = this.getSubcommand(name);
        List<String> remaining = args;
        // Descends while the next word names a child: for apex with [reload, x] it stops at reload
        // with [x] remaining. An unknown first word leaves the top-level command with all
        // arguments.
        while (!remaining.isEmpty() && command.has(remaining.get(0))) {
            command = command.get(remaining.get(0));
            // The method later receives this subList view of the caller's list.
            remaining = remaining.subList(1, remaining.size());
        }

        if (!command.isConsole() && !(sender instanceof ProxiedPlayer)) return ExecutionResponse.NOT_CONSOLE_COMMAND;
        // The permission of the deepest command reached is checked, not those of its parents.
        if (!sender.hasPermission(command.getPermission())) return ExecutionResponse.NO_PERMISSION;

        try {
            // A void method returns null, which counts as success; a returned ExecutionResponse is
            // passed through.
            final Object result = command.getMethod().invoke(this.executors.get(command.getMethod()), sender, remaining);
            return result instanceof ExecutionResponse ? (ExecutionResponse) result : ExecutionResponse.SUCCESS;
        } catch (final ReflectiveOperationException | IllegalArgumentException ex) {
            return ExecutionResponse.INTERNAL_ERROR;
        }
    }

    @Override
    public Collection<String> getSubcommands() {
        final List<String> names = new ArrayList<>();
        // A new list of the stored commands' names, in registration order.
        for (final Command command : this.commands.values()) names.add(command.getName());
        return names;
    }

    @Override
    public Collection<Command> getRawCommands() {
        return Collections.unmodifiableCollection(this.commands.values());
    }

    @Override
    public Command getSubcommand(final String name) {
        return this.commands.get(name.toLowerCase(Locale.ROOT));
    }

}
