/*
 * Checks the application object that Robolectric builds from the manifest: it is a Sorcery3 with
 * OBB version 1, a 1048576-byte OBB and sharing allowed. It also checks that its backup agent
 * registers exactly two file helpers.
 */
package com.gartavio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupHelper;

import com.gartavio.sorcery3.Sorcery3;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class GartavioApplicationTest {

    @Test
    public void appStartLoadsTheObbFactsFromTheAsset() {
        GartavioApplication app = (GartavioApplication) RuntimeEnvironment.getApplication();
        // GartavioApplication's values come from this subclass, so the numbers below are the
        // Sorcery3 ones.
        assertTrue(app instanceof Sorcery3);
        assertEquals(1, app.obbVersion());
        assertEquals(1048576L, app.obbSize());
        assertTrue(app.canShare());
    }

    @Test
    public void backupAgentBacksUpItsTwoFiles() {
        GartavioApplication app = (GartavioApplication) RuntimeEnvironment.getApplication();
        // Android uses only the agent that the manifest names, so a wrong name would leave the
        // helpers unused.
        assertEquals(GartavioBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
        GartavioBackupAgent agent = Robolectric.buildBackupAgent(GartavioBackupAgent.class).create().get();
        // mHelpers is a private field of the dispatcher, mapping each helper key to its helper,
        // and is read by reflection; a rename of that field breaks this line.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        assertEquals(2, helpers.size());
        // The first helper's key and its file name come from different lookups, while the second
        // helper is keyed by its own single file name.
        assertArrayEquals(new String[] {_u6e8u6e6u6e4._۟ۦۥ(1001)},
                (String[]) ReflectionHelpers.getField(helpers.get(_u6e8u6e6u6e4._۟ۦۥ(1002)), "mFiles"));
        assertArrayEquals(new String[] {_u6e8u6e6u6e4._۟ۦۥ(1003)},
                (String[]) ReflectionHelpers.getField(helpers.get(_u6e8u6e6u6e4._۟ۦۥ(1003)), "mFiles"));
    }
}
