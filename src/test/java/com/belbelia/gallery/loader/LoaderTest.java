/*
 * Starts a SheetsWebApp on the workbook file, with port argument 0, and points the app's scripts
 * at it through the sheets.script.address system property. CheckUpdateTask and
 * JSONParser.getSheetsName are then checked against it and against a closed port. The property is
 * cleared after each test so that no later test reads a leftover address.
 */
package com.belbelia.gallery.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbelia.gallery.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import sheets.SheetsWebApp;

/**
 * The sheets scripts as the app reads them, from the stand-in and from an address where nothing
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    private SheetsWebApp mSheets;

    @Before
    public void setUp() throws Exception {
        mSheets = new SheetsWebApp(0, new File(SheetsWebApp.WORKBOOK));
        mSheets.start();
    }

    @After
    public void tearDown() {
        mSheets.stop();
        System.clearProperty("sheets.script.address");
    }

    private int checkUpdate() throws Exception {
        // MIN_VALUE marks that no call has arrived yet, because the listener can really be given
        // -1.
        final AtomicInteger version = new AtomicInteger(Integer.MIN_VALUE);
        new CheckUpdateTask(new CheckUpdateTask.OnCheckUpdateListener() {
            @Override
            public void OnCheckUpdateSuccess(int fetched) {
                version.set(fetched);
            }
        }).execute();
        // The AsyncTask delivers its result on the main looper, so waitFor has to keep idling that
        // looper for the callback to arrive.
        TestSupport.waitFor(() -> version.get() != Integer.MIN_VALUE);
        return version.get();
    }

    @Test
    public void checkUpdateGivesTheLastRecordsVersionOrMinusOne() throws Exception {
        System.setProperty("sheets.script.address", mSheets.getAddress());
        // the CheckUpdate sheet holds versions 1 then 2
        assertEquals(2, checkUpdate());

        System.setProperty("sheets.script.address", TestSupport.deadAddress());
        // With nothing listening, the task still calls the listener, passing -1.
        assertEquals(-1, checkUpdate());
    }

    @Test
    public void getSheetsNameReturnsTheScriptsJsonOrNull() throws Exception {
        System.setProperty("sheets.script.address", mSheets.getAddress());
        JSONObject json = JSONParser.getSheetsName();
        assertEquals(9, json.getJSONArray("sheets").length());
        // Index 8 is the ninth and last name returned.
        assertEquals("CheckUpdate", json.getJSONArray("sheets").getString(8));

        System.setProperty("sheets.script.address", TestSupport.deadAddress());
        // A failed request gives null rather than throwing.
        assertNull(JSONParser.getSheetsName());
    }
}
