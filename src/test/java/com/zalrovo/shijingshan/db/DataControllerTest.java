/*
 * Checks the DataController singleton: clearing all data drops the saved token, and address and
 * norm lookups return null for an unknown id and for a null id.
 */
package com.zalrovo.shijingshan.db;

import com.zalrovo.shijingshan.db.sqlite.DBController.AddressController;
import com.zalrovo.shijingshan.db.sqlite.DBController.NormController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {

    @Test
    public void clearAllDataForgetsTheToken() {
        DataController data = DataController.getInstance();
        data.saveToken("t1");
        assertEquals("t1", data.getToken());
        data.clearAllData();
        assertNull(data.getToken());
    }

    @Test
    public void unknownOrMissingIdsHaveNoFather() {
        // Clearing first keeps the lookups independent of anything earlier tests saved into the
        // shared singleton.
        DataController.getInstance().clearAllData();
        assertNull(new AddressController().getFatherAddressById("x"));
        assertNull(new NormController().getFatherNormById("x"));
        assertNull(new NormController().getFatherNormById(null));
    }
}
