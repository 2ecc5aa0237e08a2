/*
 * Checks the permission model: which node patterns the wildcard matcher accepts, how a user's
 * checks reach through an added group and the user's own wildcard grants, and how serializing a
 * user turns option sections and groups into plain maps and lists. The group and user share the
 * one matcher, and JUnit 4 builds a fresh instance for each test, so grants never carry from one
 * test into another.
 */
package de.telrivan.apex.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.telrivan.apex.util.WildcardMatcher;

import java.util.Collections;
import java.util.UUID;

import net.md_5.bungee.config.Configuration;
import org.junit.Test;

public class PermissionModelTest {

    private final WildcardMatcher matcher = new WildcardMatcher();

    private final ApexGroup staff = new ApexGroup(this.matcher, "staff", false, false);

    private final ApexUser user = new ApexUser(this.matcher, "Alice", UUID.randomUUID(), false);

    @Test
    public void matchesWildcardsAndEqualNodesOnly() {
        assertTrue(this.matcher.matches("apex.use", "*"));
        assertTrue(this.matcher.matches("apex.user.edit", "apex.*"));
        assertTrue(this.matcher.matches("apex.use", "apex.use"));
        // A wildcard does not cover its own prefix node, and segments match whole, so neither a
        // longer segment nor a cut-short node matches.
        assertFalse(this.matcher.matches("apex", "apex.*"));
        assertFalse(this.matcher.matches("apexx.use", "apex.*"));
        assertFalse(this.matcher.matches("apex.use", "apex.us"));
    }

    @Test
    public void userIsAllowedThroughGroupsAndWildcards() {
        this.staff.grant("apex.reload");
        assertFalse(this.user.hasPermission("apex.reload"));

        this.user.add(this.staff);
        assertTrue(this.user.hasPermission("apex.reload"));
        // The raw check sees only the user's own grants, not those held through the group.
        assertFalse(this.user.hasRawPermission("apex.reload"));

        this.user.grant("other.*");
        assertTrue(this.user.hasPermission("other.node"));
        assertFalse(this.user.hasPermission("apex.use"));
    }

    @Test
    public void serializesNestedOptionSections() {
        final Configuration section = new Configuration();
        section.set("inner.value", 3);
        this.user.getOptions().put("prefix", section);
        this.user.add(this.staff);

        assertEquals(Collections.singletonMap("prefix", Collections.singletonMap("inner", Collections.singletonMap("value", 3))),
                this.user.serialize().get("options"));
        assertEquals(Collections.singletonList("staff"), this.user.serialize().get("groups"));
    }

}
