/*
 * Tests a permission node against a pattern, with the node passed first and the pattern second.
 */
package de.telrivan.apex.api.util;

public interface PermissionMatcher {

    boolean matches(final String permission, final String pattern);

}
