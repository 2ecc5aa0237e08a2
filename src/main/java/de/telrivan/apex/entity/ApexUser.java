/*
 * Represents a player as a permission entity keyed by UUID that also inherits nodes from a list of
 * groups. hasPermission checks the user's own nodes first, then each group in the order added.
 * serialize stores the groups by name, which YamlPermissionManager.load resolves back to group
 * objects.
 */
package de.telrivan.apex.entity;

import com.google.common.base.Preconditions;

import de.telrivan.apex.api.entity.Group;
import de.telrivan.apex.api.entity.User;
import de.telrivan.apex.api.util.PermissionMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * A player's permissions, kept under the player's UUID.
 */
public final class ApexUser extends ApexEntity implements User {

    /** The player's UUID */
    private final UUID uniqueId;

    /** The groups this user inherits from */
    private final List<Group> groups;

    public ApexUser(final PermissionMatcher matcher, final String name, final UUID uniqueId, final boolean virtual) {
        super(matcher, name, virtual);
        // Checked after super, so a null matcher or name is reported before a null UUID.
        Preconditions.checkNotNull(uniqueId, "uniqueId");

        this.uniqueId = uniqueId;
        this.groups = new ArrayList<>();
    }

    @Override
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public ProxiedPlayer getPlayer() {
        // Asks the proxy for the connected player with this UUID.
        return ProxyServer.getInstance().getPlayer(this.uniqueId);
    }

    @Override
    public Collection<Group> getGroups() {
        return Collections.unmodifiableList(this.groups);
    }

    @Override
    public boolean add(final Group group) {
        Preconditions.checkNotNull(group, "group");
        // A group already present is not added twice, and the call returns false.
        return !this.groups.contains(group) && this.groups.add(group);
    }

    @Override
    public boolean remove(final Group group) {
        return this.groups.remove(group);
    }

    @Override
    public boolean remove(final String name) {
        // Removes every group whose name matches ignoring case, returning true if any was removed.
        return this.groups.removeIf(group -> group.getName().equalsIgnoreCase(name));
    }

    @Override
    public boolean hasPermission(final String permission) {
        if (super.hasPermission(permission)) return true;

        for (final Group group : this.groups) {
            // Each group answers through its own hasPermission; the first match wins.
            if (group.hasPermission(permission)) return true;
        }

        return false;
    }

    @Override
    public Map<String, Object> serialize() {
        final Map<String, Object> map = super.serialize();
        final List<String> names = new ArrayList<>();
        // Names keep their stored case; load looks them up ignoring case.
        for (final Group group : this.groups) names.add(group.getName());
        map.put("groups", names);
        return map;
    }

}
