package de.telrivan.apex.api.entity;

import java.util.Collection;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Can be looked up by UUID, name or player through PermissionManager.getUser. Groups are added by
 * object and removed by object or name. getGroups lists only the inherited groups, while the
 * inherited getPermissions gives only this user's own nodes.
 */
public interface User extends Entity {

    /**
     * Gets the user's UUID.
     *
     * @return The UUID for this user. This value <b>should not</b> be modified.
     */
    UUID getUniqueId();

    /**
     * Gets the proxied player associated with this user.
     *
     * @return The proxied player. This value <b>should not</b> be modified.
     */
    ProxiedPlayer getPlayer();

    /**
     * Gets the groups that this user is inheriting permissions from.
     *
     * @return A collection of groups.
     *
     * @see #add(Group)
     * @see #remove(Group)
     */
    Collection<Group> getGroups();

    /**
     * Adds the specified group to this User's list of inheritance.
     *
     * @param group The group to add.
     *
     * @return {@code true} if the group was successfully added, {@code false} otherwise.
     */
    boolean add(final Group group);

    /**
     * Removes the specified group from this User's list of inheritance.
     *
     * @param group The group to remove.
     *
     * @return {@code true} if the group was removed, {@code false} otherwise.
     */
    boolean remove(final Group group);

    /**
     * Removes the specified group from this User's list of inheritance.
     *
     * @param name The group name to remove.
     *
     * @return {@code true} if the group was removed, {@code false} otherwise.
     */
    boolean remove(final String name);

}
