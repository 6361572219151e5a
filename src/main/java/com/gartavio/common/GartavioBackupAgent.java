/*
 * Registers two FileBackupHelpers with Android backup, so their named files in the app's files
 * directory are backed up and restored. The first helper uses separate lookups for its file name
 * and its key.
 */
package com.gartavio.common;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

import unnamed._u6e8u6e6u6e4;

public class GartavioBackupAgent extends BackupAgentHelper {
    @Override public void onCreate() {
        FileBackupHelper firstHelper =
                new FileBackupHelper(this, _u6e8u6e6u6e4._۟ۦۥ(1001));
        addHelper(_u6e8u6e6u6e4._۟ۦۥ(1002), firstHelper);

        // the same name serves as both file and helper key
        String name = _u6e8u6e6u6e4._۟ۦۥ(1003);
        FileBackupHelper secondHelper =
                new FileBackupHelper(this, name);
        addHelper(name, secondHelper);
    }
}
