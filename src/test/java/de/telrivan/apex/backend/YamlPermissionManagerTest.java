/*
 * Tests YamlPermissionManager on a file in a temporary folder. Each test starts from a saved file
 * holding one default group and one user in it, while a virtual group registered beside them must
 * not be written. The tests cover a save-load round trip, when reload re-reads, a missing file,
 * and case-insensitive lookups with duplicate refusal.
 */
package de.telrivan.apex.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.telrivan.apex.api.entity.User;
import de.telrivan.apex.entity.ApexGroup;
import de.telrivan.apex.entity.ApexUser;

import java.io.File;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class YamlPermissionManagerTest {

    /**
     * One random UUID for the test class, used as Alice's key in every test.
     */
    private static final UUID ID = UUID.randomUUID();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File file;

    private YamlPermissionManager manager;

    @Before
    public void fill() {
        this.file = new File(this.folder.getRoot(), "permissions.yml");
        this.manager = new YamlPermissionManager(this.file);

        // Named Staff so that lookups by staff show case is ignored.
        final ApexGroup staff = new ApexGroup(this.manager.getMatcher(), "Staff", false, true);
        staff.grant("apex.reload");
        staff.getOptions().put("rank", 2);
        final ApexUser alice = new ApexUser(this.manager.getMatcher(), "Alice", ID, false);
        alice.grant("apex.use");
        alice.add(staff);

        this.manager.register(staff);
        this.manager.register(alice);
        // Virtual, so save must leave it out; loadsWhatWasSaved checks that it is absent after
        // loading.
        this.manager.register(new ApexGroup(this.manager.getMatcher(), "plugin", true, false));
        assertTrue(this.manager.save());
    }

    @Test
    public void loadsWhatWasSaved() {
        final YamlPermissionManager loaded = new YamlPermissionManager(this.file);
        assertTrue(loaded.load());

        final User alice = loaded.getUser(ID);
        // Comparing serialized forms checks name, options, nodes and group names together.
        assertEquals(this.manager.getUser(ID).serialize(), alice.serialize());
        assertEquals(this.manager.getGroup("staff").serialize(), loaded.getGroup("staff").serialize());
        // Same object: the user's group is the loaded group itself, not a separate copy with its
        // name.
        assertSame(loaded.getGroup("staff"), alice.getGroups().iterator().next());
        assertNull(loaded.getGroup("plugin"));
    }

    @Test
    public void reloadsOnlyWhenForcedOrChanged() {
        final YamlPermissionManager loaded = new YamlPermissionManager(this.file);
        loaded.load();
        // An in-memory change not on disk, which tells a real re-read from a skipped one.
        loaded.getUser(ID).grant("unsaved");

        // The file is unchanged since load, so reload(false) skips reading and the change
        // survives; reload(true) then drops it.
        assertTrue(loaded.reload(false));
        assertTrue(loaded.getUser(ID).hasRawPermission("unsaved"));
        assertTrue(loaded.reload(true));
        assertFalse(loaded.getUser(ID).hasRawPermission("unsaved"));

        this.manager.getUser(ID).grant("edited");
        this.manager.save();
        // Moves the modification time forward a second so reload(false) sees a change even with
        // coarse file time stamps.
        assertTrue(this.file.setLastModified(this.file.lastModified() + 1000));
        assertTrue(loaded.reload(false));
        assertTrue(loaded.getUser(ID).hasRawPermission("edited"));
    }

    @Test
    public void missingFileIsNotRead() {
        final YamlPermissionManager missing = new YamlPermissionManager(new File(this.folder.getRoot(), "missing.yml"));
        assertFalse(missing.load());
        assertFalse(missing.reload(false));
        assertFalse(missing.reload(true));
    }

    @Test
    public void looksUpIgnoringCaseAndRefusesDuplicates() {
        // Name lookup ignores case and returns the same registered object.
        assertSame(this.manager.getUser(ID), this.manager.getUser("ALICE"));
        assertEquals("Staff", this.manager.getGroup("staff").getName());
        assertNull(this.manager.getUser("bob"));
        assertNull(this.manager.getUser(UUID.randomUUID()));
        assertNull(this.manager.getGroup("none"));
        // Same UUID as Alice, so register refuses it.
        assertFalse(this.manager.register(new ApexUser(this.manager.getMatcher(), "Other", ID, false)));
    }

}
