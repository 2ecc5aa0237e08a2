package de.telrivan.apex.util;

import de.telrivan.apex.api.util.PermissionMatcher;

/**
 * Matches nodes against {@code *}, patterns ending in {@code .*} and equal nodes.
 */
public final class WildcardMatcher implements PermissionMatcher {

    @Override
    public boolean matches(final String permission, final String pattern) {
        if (pattern.equals("*")) return true;
        if (pattern.endsWith(".*")) return permission.startsWith(pattern.substring(0, pattern.length() - 1));

        return permission.equals(pattern);
    }

}
