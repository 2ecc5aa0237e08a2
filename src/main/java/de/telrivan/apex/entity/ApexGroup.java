package de.telrivan.apex.entity;

import de.telrivan.apex.api.entity.Group;
import de.telrivan.apex.api.util.PermissionMatcher;

import java.util.Map;

/**
 * A group; default groups are given to every new user.
 */
public final class ApexGroup extends ApexEntity implements Group {

    /** Whether new users get this group */
    private final boolean defaultGroup;

    public ApexGroup(final PermissionMatcher matcher, final String name, final boolean virtual, final boolean defaultGroup) {
        super(matcher, name, virtual);
        this.defaultGroup = defaultGroup;
    }

    @Override
    public boolean isDefault() {
        return this.defaultGroup;
    }

    @Override
    public Map<String, Object> serialize() {
        final Map<String, Object> map = super.serialize();
        map.put("default", this.defaultGroup);
        return map;
    }

}
