/*
 * Exercises ReadWriteFilesActivity's external storage methods under both mounted and unmounted
 * states. Both tests check what the methods wrote to the debug log, and the mounted test also
 * checks the file on disk.
 */
package com.taldador.relaxarea;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadWriteFilesActivityTest {

    /**
     * True when any debug-tag log message contains the text as a substring.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("debug")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void externalFileIsAppendedAndReadWhenMounted() throws Exception {
        // Storage state is set before the object is created, so every call below sees it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReadWriteFilesActivity files = new ReadWriteFilesActivity(RuntimeEnvironment.getApplication());
        files.writeFileExternalStorage();
        files.writeFileExternalStorage();
        File file = new File(Environment.getExternalStorageDirectory(), "relaxAreaData/relaxArea.txt");
        // Two writes leave two lines, so each write appends instead of replacing the file.
        assertEquals(2, Files.readAllLines(file.toPath()).size());
        files.readFileExternalStorage();
        assertTrue(logged(" show the text : abc"));
        assertTrue(logged(" show the text : yz"));
    }

    @Test
    public void externalFileReportsAnErrorWhenUnmounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ReadWriteFilesActivity files = new ReadWriteFilesActivity(RuntimeEnvironment.getApplication());
        files.writeFileExternalStorage();
        files.readFileExternalStorage();
        assertTrue(logged("Save Error, SD card not exist."));
        assertTrue(logged("read error, SD card is not exist."));
        // Neither method may create the data file when the card is reported unmounted.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "relaxAreaData/relaxArea.txt").exists());
    }
}
