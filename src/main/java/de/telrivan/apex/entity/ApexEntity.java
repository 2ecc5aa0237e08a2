/*
 * Holds what users and groups share: a name, a virtual flag, a mutable options map and a set of
 * own permission nodes. hasPermission tests a node against each own node through the matcher,
 * while hasRawPermission only checks exact membership. serialize turns the entity into plain maps
 * and lists for the YAML writer, and subclasses add their own keys to that map.
 */
package de.telrivan.apex.entity;

import com.google.common.base.Preconditions;

import de.telrivan.apex.api.entity.Entity;
import de.telrivan.apex.api.util.PermissionMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.md_5.bungee.config.Configuration;

/**
 * The part that users and groups share: name, virtual flag, options and own nodes.
 */
public abstract class ApexEntity implements Entity {

    /** Matches own nodes, taken as patterns, in hasPermission */
    private final PermissionMatcher matcher;

    /** The entity's name */
    private final String name;

    /** Whether the entity is virtual */
    private final boolean virtual;

    /** The entity's options */
    private final Map<String, Object> options;

    /** The entity's own nodes */
    private final Set<String> permissions;

    /**
     * Matcher and name must be non-null; the collections start empty and keep insertion order,
     * which serialize preserves.
     */
    protected ApexEntity(final PermissionMatcher matcher, final String name, final boolean virtual) {
        Preconditions.checkNotNull(matcher, "matcher");
        Preconditions.checkNotNull(name, "name");

        this.matcher = matcher;
        this.name = name;
        this.virtual = virtual;
        this.options = new LinkedHashMap<>();
        this.permissions = new LinkedHashSet<>();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isVirtual() {
        return this.virtual;
    }

    @Override
    public Map<String, Object> getOptions() {
        // The live map: callers such as YamlPermissionManager.fill put into it directly.
        return this.options;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> E getOption(final String key) {
        // Unchecked cast, so a wrong requested type fails with ClassCastException only where the
        // value is used.
        return (E) this.options.get(key);
    }

    @Override
    public boolean grant(final String permission) {
        // Granting a node already present returns false and changes nothing.
        return this.permissions.add(permission);
    }

    @Override
    public boolean revoke(final String permission) {
        return this.permissions.remove(permission);
    }

    @Override
    public Collection<String> getPermissions() {
        // Read-only view; changes go through grant and revoke.
        return Collections.unmodifiableSet(this.permissions);
    }

    @Override
    public boolean hasPermission(final String permission) {
        for (final String node : this.permissions) {
            // The requested node is the permission and each own node the pattern. An own node *
            // matches everything, and a.* matches a.b. Any match grants; nothing here denies.
            if (this.matcher.matches(permission, node)) return true;
        }

        return false;
    }

    @Override
    public boolean hasRawPermission(final String permission) {
        // Exact text only: with own node a.* this is false for a.b but true for a.*.
        return this.permissions.contains(permission);
    }

    @Override
    public Map<String, Object> serialize() {
        final Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", this.name);
        // Options are converted in depth, so the YAML writer gets plain maps and lists.
        map.put("options", serializeValue(this.options));
        // A copy, so later grants do not change the returned map.
        map.put("permissions", new ArrayList<>(this.permissions));
        return map;
    }

    /**
     * Serializes an option value: sections and maps become maps, collections lists, each element
     * serialized in turn; other values stay as they are.
     */
    private static Object serializeValue(final Object value) {
        // Configuration sections are unwrapped key by key.
        if (value instanceof Configuration) {
            final Configuration section = (Configuration) value;
            final Map<String, Object> map = new LinkedHashMap<>();
            for (final String key : section.getKeys()) map.put(key, serializeValue(section.get(key)));
            return map;
        }

        if (value instanceof Map) {
            final Map<String, Object> map = new LinkedHashMap<>();
            for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings: the key 1 becomes "1".
                map.put(String.valueOf(entry.getKey()), serializeValue(entry.getValue()));
            }
            return map;
        }

        if (value instanceof Collection) {
            final List<Object> list = new ArrayList<>();
            // Sets and any other collections become lists in iteration order.
            for (final Object element : (Collection<?>) value) list.add(serializeValue(element));
            return list;
        }

        // Values of any other type are returned unchanged.
        return value;
    }

}
