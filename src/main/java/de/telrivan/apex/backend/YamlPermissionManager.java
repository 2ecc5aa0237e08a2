/*
 * Keeps users and groups in memory and in one YAML file. load rebuilds the stored entities from
 * the file, groups before users, so that users can link to the loaded group objects by name. save
 * writes back every non-virtual entity. Virtual entities live only in memory: they survive load
 * and are never written. lastModified remembers the file's time after each load or save, so that
 * reload can skip an unchanged file.
 */
package de.telrivan.apex.backend;

import com.google.common.base.Preconditions;

import de.telrivan.apex.api.backend.PermissionManager;
import de.telrivan.apex.api.entity.Entity;
import de.telrivan.apex.api.entity.Group;
import de.telrivan.apex.api.entity.User;
import de.telrivan.apex.api.util.PermissionMatcher;
import de.telrivan.apex.entity.ApexGroup;
import de.telrivan.apex.entity.ApexUser;
import de.telrivan.apex.util.WildcardMatcher;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Keeps users and groups in a YAML file: groups under their names, users under their UUIDs.
 */
public final class YamlPermissionManager implements PermissionManager {

    /** Reads and writes the file */
    private static final ConfigurationProvider YAML = ConfigurationProvider.getProvider(YamlConfiguration.class);

    /** The permissions file */
    private final File file;

    /** The matcher that every entity of this manager uses */
    private final PermissionMatcher matcher;

    /** Users by UUID */
    private final Map<UUID, User> users;

    /** Groups by lower-case name */
    private final Map<String, Group> groups;

    /** The file's modification time at the last load or save */
    private long lastModified;

    public YamlPermissionManager(final File file) {
        Preconditions.checkNotNull(file, "file");

        this.file = file;
        // One matcher shared by every entity loaded here, and offered through getMatcher for
        // entities built elsewhere.
        this.matcher = new WildcardMatcher();
        // Linked maps keep insertion order, so a save writes entities in the order they were
        // loaded or registered.
        this.users = new LinkedHashMap<>();
        this.groups = new LinkedHashMap<>();
    }

    @Override
    public boolean load() {
        final Configuration config;
        try {
            config = YAML.load(this.file);
        } catch (final IOException | RuntimeException ex) {
            return false;
        }

        // Only stored entities are dropped; virtual ones registered by code stay across loads.
        this.users.values().removeIf(user -> !user.isVirtual());
        this.groups.values().removeIf(group -> !group.isVirtual());

        // Groups are read before users so that each user's group names resolve to the newly loaded
        // group objects.
        final Configuration groups = config.getSection("groups");
        for (final String name : groups.getKeys()) {
            final Configuration section = groups.getSection(name);
            // register refuses a name already held, whether by a virtual group or by an earlier
            // entry differing only in case, so the first one is kept.
            this.register(fill(new ApexGroup(this.matcher, name, false, section.getBoolean("default")), section));
        }

        final Configuration users = config.getSection("users");
        for (final String key : users.getKeys()) {
            final Configuration section = users.getSection(key);
            // The section key must be a UUID string, the form save writes; UUID.fromString throws
            // on anything else.
            final User user = new ApexUser(this.matcher, section.getString("name"), UUID.fromString(key), false);
            for (final String name : section.getStringList("groups")) {
                // Names not found among the groups, stored or virtual, are skipped rather than
                // failing the load.
                final Group group = this.getGroup(name);
                if (group != null) user.add(group);
            }
            // A user whose UUID a virtual user already holds is not registered, and the virtual
            // one stays.
            this.register(fill(user, section));
        }

        // Recorded only after a successful load, so reload(false) can tell later edits apart.
        this.lastModified = this.file.lastModified();
        return true;
    }

    /**
     * Grants the section's nodes to the entity and copies its options.
     */
    private static Entity fill(final Entity entity, final Configuration section) {
        // Nodes go into a set, so duplicates in the list collapse to one.
        for (final String permission : section.getStringList("permissions")) entity.grant(permission);

        final Configuration options = section.getSection("options");
        // Option values are copied as read, without conversion.
        for (final String key : options.getKeys()) entity.getOptions().put(key, options.get(key));
        return entity;
    }

    @Override
    public boolean save() {
        final Map<String, Object> groups = new LinkedHashMap<>();
        for (final Group group : this.groups.values()) {
            // Groups are written under their own name, so the file keeps its case; virtual ones
            // are left out.
            if (!group.isVirtual()) groups.put(group.getName(), group.serialize());
        }

        final Map<String, Object> users = new LinkedHashMap<>();
        for (final User user : this.users.values()) {
            // The UUID as a string, the form load parses back with UUID.fromString.
            if (!user.isVirtual()) users.put(user.getUniqueId().toString(), user.serialize());
        }

        final Configuration config = new Configuration();
        config.set("groups", groups);
        config.set("users", users);
        try {
            // The whole file is replaced by what is in memory, so edits made to it since the last
            // load are overwritten.
            YAML.save(config, this.file);
        } catch (final IOException ex) {
            // On failure, lastModified keeps its old value.
            return false;
        }

        // Taking the time after writing makes the next reload(false) treat the file as unchanged,
        // so the manager does not re-read its own save.
        this.lastModified = this.file.lastModified();
        return true;
    }

    @Override
    public boolean reload(final boolean force) {
        // A missing file counts as failure even when forced, and memory stays as it is.
        if (!this.file.exists()) return false;
        // Equal times mean nothing changed since the last load or save, which counts as success
        // without reading.
        if (!force && this.file.lastModified() == this.lastModified) return true;

        return this.load();
    }

    @Override
    public User getUser(final String name) {
        for (final User user : this.users.values()) {
            // Linear scan ignoring case. If two users share a name in different case, the one
            // registered first is returned.
            if (user.getName().equalsIgnoreCase(name)) return user;
        }

        return null;
    }

    @Override
    public User getUser(final UUID uniqueId) {
        return this.users.get(uniqueId);
    }

    @Override
    public User getUser(final ProxiedPlayer player) {
        return this.getUser(player.getUniqueId());
    }

    @Override
    public Group getGroup(final String name) {
        // Lower-cased like the keys, so Staff, staff and STAFF all find the same group.
        return this.groups.get(key(name));
    }

    @Override
    public Collection<User> getUsers() {
        // Read-only views backed by the maps, so they reflect later registrations.
        return Collections.unmodifiableCollection(this.users.values());
    }

    @Override
    public Collection<Group> getGroups() {
        return Collections.unmodifiableCollection(this.groups.values());
    }

    @Override
    public PermissionMatcher getMatcher() {
        return this.matcher;
    }

    @Override
    public boolean register(final Entity entity) {
        // putIfAbsent refuses an existing key without replacing it and answers false.
        if (entity instanceof User) return this.users.putIfAbsent(((User) entity).getUniqueId(), (User) entity) == null;
        if (entity instanceof Group) return this.groups.putIfAbsent(key(entity.getName()), (Group) entity) == null;

        return false;
    }

    @Override
    public boolean unregister(final Entity entity) {
        // Removes only if the stored value equals the given entity, so a different object under
        // the same UUID or name stays.
        if (entity instanceof User) return this.users.remove(((User) entity).getUniqueId(), entity);
        if (entity instanceof Group) return this.groups.remove(key(entity.getName()), entity);

        return false;
    }

    /**
     * Gets the key that a group of this name is kept under.
     */
    private static String key(final String name) {
        // Locale.ROOT gives the same key whatever the default locale is.
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean exists(final ProxiedPlayer player) {
        return this.users.containsKey(player.getUniqueId());
    }

}
