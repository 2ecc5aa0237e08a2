package de.telrivan.apex.api.entity;

import java.util.Collection;
import java.util.Map;

/**
 * Shared contract for users and groups. hasPermission resolves wildcards and inherited groups.
 * hasRawPermission and getPermissions only look at nodes set directly on this entity, so a node
 * inherited from a group passes the first check but not the others. getOption is an unchecked
 * generic cast: a wrong target type fails with ClassCastException at the caller's assignment, not
 * inside getOption.
 */
public interface Entity {

    /**
     * Gets the name of the entity.
     * 
     * @return The name of the entity.
     */
    String getName();

    /**
     * Gets whether this entity is virtual, meaning that it is being used for an abstract plugin purpose and is not defined
     * by a config.
     *
     * @return {@code true} if this entity is virtual, {@code false} otherwise.
     */
    boolean isVirtual();

    /**
     * Gets the entity's options.
     *
     * @return The entity's storage of options, which can be retrieved using {@link #getOption(String)}.
     */
    Map<String, Object> getOptions();

    /**
     * Gets an option as defined in {@link #getOptions()} by {@link Map#get(Object)}.
     *
     * @param key The key in which to retrieve the option.
     * @param <E> The type to cast it. Be warned of the ClassCastException.
     *
     * @return The option as type {@code <E>}
     */
    <E> E getOption(final String key);

    /**
     * Adds the provided permission to this entity.
     *
     * @param permission The permission node.
     *
     * @return {@code true} if the permission was granted, or {@code false} otherwise.
     */
    boolean grant(final String permission);

    /**
     * Revokes the provided permission node from this entity.
     *
     * @param permission The permission node.
     *
     * @return {@code true} if the permission was revoked, or {@code false} otherwise.
     */
    boolean revoke(final String permission);

    /**
     * Gets permissions defined specifically for this entity and does not include wildcards.
     *
     * @return A collection of the entity's permissions.
     */
    Collection<String> getPermissions();

    /**
     * Checks whether this entity has the defined permission node.
     *
     * <p>
     * This will, for each entity, check its own permissions, then its group(s).
     * If any is positive, this would return true.
     * If one is set to false and another is true, the entity specific node is preferred and
     * is the final result; true.
     * </p>
     *
     * <p>
     * If you require a check for exclusive permission for the current entity with no regards to wildcards
     * or inheritance, use {@link #hasRawPermission(String)} instead.
     * </p>
     *
     * @param permission The permission node.
     *
     * @return {@code true} if the entity has the permission node, {@code false} otherwise.
     */
    boolean hasPermission(final String permission);

    /**
     * Checks whether this entity has the defined permission node.
     *
     * <p>
     * This will only check the entity's direct permissions, and will <b>not</b> check wildcards.
     * If you require a check with wildcards and inheritance, use {@link #hasPermission(String)} instead.
     * </p>
     *
     * @param permission The permission node.
     *
     * @return {@code true} if the entity has the permission node, {@code false} otherwise.
     */
    boolean hasRawPermission(final String permission);

    /**
     * Serializes entity data (name, options, permissions) into a Map that can easily be transferred into a Configuration object.
     *
     * <p>
     * It is important to note that options are <b>not</b> serialized in place and that each option inside {@link #getOptions()} has their own
     * serialize operation called.
     * This means, if any configuration section is added and has a {@code serialize} method, it will be serialized.
     * Same with Lists, Collections, etc.
     * </p>
     *
     * @return The map representation of this entity.
     */
    Map<String, Object> serialize();

}
