package de.telrivan.apex.api.backend;

import de.telrivan.apex.api.entity.Entity;
import de.telrivan.apex.api.entity.Group;
import de.telrivan.apex.api.entity.User;
import de.telrivan.apex.api.util.PermissionMatcher;

import java.util.Collection;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Stores and looks up users and groups. The getUser and getGroup lookups return null for unknown
 * keys rather than throwing.
 */
public interface PermissionManager {

    /**
     * Reports success as a boolean, in the same way as save and reload(boolean).
     */
    boolean load();

    /**
     * Saves user/group information, if possible.
     *
     * @return {@code true} if successful, {@code false} otherwise.
     */
    boolean save();

    /**
     * Reloads user/group information, if the save file has been modified since the previous load.
     *
     * @param force Whether to reload regardless of the file's modify date.
     *
     * @return {@code true} if successful, {@code false} if file does not exist or an error occurred.
     */
    boolean reload(final boolean force);

    /**
     * Gets the user associated with the provided username.
     *
     * @param name The user's name.
     *
     * @return The object provided, or {@code null} if one does not exist.
     *
     * @apiNote This <b>will not</b> check if the object exists.
     */
    User getUser(final String name);

    /**
     * Gets the user associated with the provided UUID.
     *
     * @param uniqueId The user's UUID.
     *
     * @return The object provided, or {@code null} if one does not exist.
     *
     * @apiNote This <b>will not</b> check if the object exists.
     */
    User getUser(final UUID uniqueId);

    /**
     * Gets the user associated with the provided player.
     *
     * @param player The proxied player to get the user for.
     *
     * @return The object provided, or {@code null} if one does not exist.
     *
     * @apiNote This <b>will not</b> check if the object exists.
     */
    User getUser(final ProxiedPlayer player);

    /**
     * Gets the group associated with the provided name.
     *
     * @param name The group's name.
     *
     * @return The object provided, or {@code null} if one does not exist.
     *
     * @apiNote This <b>will not</b> check if the object exists.
     */
    Group getGroup(final String name);

    Collection<User> getUsers();

    Collection<Group> getGroups();

    PermissionMatcher getMatcher();

    /**
     * Takes the common Entity type, so both users and groups are added through this one method.
     */
    boolean register(final Entity entity);

    boolean unregister(final Entity entity);

    /**
     * Takes the same argument as getUser(ProxiedPlayer), whose contract notes that the lookup
     * itself performs no existence check.
     */
    boolean exists(final ProxiedPlayer player);

}
