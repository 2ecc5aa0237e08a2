/*
 * Tests SimpleCommandManager with an executor class holding one top-level command and four
 * children, and an executor whose only command names a parent that is never registered. Senders
 * are dynamic proxies whose method calls answer a given boolean, so permission checks pass or fail
 * on demand. received captures the arguments the last run command was given, so tests can check
 * what reached the method.
 */
package de.telrivan.apex.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.telrivan.apex.api.command.CommandExecutor;
import de.telrivan.apex.api.command.ExecutionResponse;
import de.telrivan.apex.api.command.Subcommand;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import org.junit.Test;

public class SimpleCommandManagerTest {

    /** The arguments that the last run command received */
    private static List<String> received;

    /**
     * One top-level command named test, plus children covering a permission, console refusal, a
     * returned response and a thrown exception.
     */
    public static class Executor implements CommandExecutor {

        @Subcommand(name = "test")
        public void test(final CommandSender sender, final List<String> args) {
            received = args;
        }

        @Subcommand(parent = "test", name = "child", permission = "test.child")
        public void child(final CommandSender sender, final List<String> args) {
            received = args;
        }

        /**
         * console = false, so the proxy console sender, not being a ProxiedPlayer, is refused.
         */
        @Subcommand(parent = "test", name = "player", console = false)
        public void player(final CommandSender sender, final List<String> args) {
        }

        @Subcommand(parent = "test", name = "invalid")
        public ExecutionResponse invalid(final CommandSender sender, final List<String> args) {
            return ExecutionResponse.INVALID_ARGS;
        }

        @Subcommand(parent = "test", name = "broken")
        public void broken(final CommandSender sender, final List<String> args) {
            // Thrown inside the invoked method, so the manager sees InvocationTargetException and
            // answers INTERNAL_ERROR.
            throw new IllegalStateException();
        }

    }

    public static class Orphan implements CommandExecutor {

        @Subcommand(parent = "missing", name = "orphan")
        public void orphan(final CommandSender sender, final List<String> args) {
        }

    }

    private final SimpleCommandManager manager = new SimpleCommandManager();

    /** A console sender whose every permission check answers as given */
    private static CommandSender console(final boolean permitted) {
        // Every call on the proxy returns permitted, which serves hasPermission, the only sender
        // method execute calls.
        return (CommandSender) Proxy.newProxyInstance(CommandSender.class.getClassLoader(),
                new Class<?>[] {CommandSender.class}, (self, method, args) -> permitted);
    }

    private ExecutionResponse run(final boolean permitted, final String... line) {
        final List<String> words = Arrays.asList(line);
        // The first word is the command name, the rest its arguments.
        return this.manager.execute(console(permitted), words.get(0), words.subList(1, words.size()));
    }

    @Test
    public void registerAnswers() {
        assertFalse(this.manager.register(CommandExecutor.class));
        // The orphan's parent does not exist, so register answers false.
        assertFalse(this.manager.register(Orphan.class));
        assertTrue(this.manager.register(Executor.class));
    }

    @Test
    public void executeAnswersEachCase() {
        // Before anything is registered, execute answers INTERNAL_ERROR rather than NOT_EXIST.
        assertEquals(ExecutionResponse.INTERNAL_ERROR, this.run(true, "test"));
        this.manager.register(Executor.class);

        assertEquals(ExecutionResponse.NOT_EXIST, this.run(true, "unknown"));
        assertEquals(ExecutionResponse.NOT_CONSOLE_COMMAND, this.run(true, "test", "player"));
        // child requires test.child, and this sender is refused every permission.
        assertEquals(ExecutionResponse.NO_PERMISSION, this.run(false, "test", "child"));
        assertEquals(ExecutionResponse.SUCCESS, this.run(true, "test", "child", "a", "b"));
        // Only the words after the child name reach the method.
        assertEquals(Arrays.asList("a", "b"), received);
        assertEquals(ExecutionResponse.INVALID_ARGS, this.run(true, "test", "invalid"));
        assertEquals(ExecutionResponse.INTERNAL_ERROR, this.run(true, "test", "broken"));
    }

    @Test
    public void lookupsIgnoreCase() {
        this.manager.register(Executor.class);

        assertTrue(this.manager.exists("TEST"));
        assertEquals("test", this.manager.getSubcommand("Test").getName());
        assertEquals(Collections.singletonList("test"), this.manager.getSubcommands());
        // The test expects both the top-level name and the child name to match in any case.
        assertEquals(ExecutionResponse.SUCCESS, this.run(true, "TEST", "CHILD", "x"));
        assertEquals(Collections.singletonList("x"), received);
    }

}
