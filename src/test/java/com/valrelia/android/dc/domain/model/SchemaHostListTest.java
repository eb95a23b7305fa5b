/*
 * Checks that SchemaHostList moves the host that answered to the front, and that a list it
 * returned earlier keeps its old order.
 */
package com.valrelia.android.dc.domain.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SchemaHostListTest {

    @Test
    public void hostThatAnsweredMovesToFrontAndSnapshotsStay() {
        SchemaHostList hosts = new SchemaHostList();
        hosts.setHttpList("http://a.test,http://b.test:8080,https://c.test");
        // Taken before any sort. The last assertion shows that later reorders leave it unchanged.
        ArrayList<String> snapshot = hosts.getSchemaHostList();
        // the scheme must match too; the port is not part of the match
        hosts.sortSchemaHosts("http", "c.test");
        assertEquals("http://a.test", hosts.bestSchemaHost());
        hosts.sortSchemaHosts("http", "b.test");
        assertEquals(Arrays.asList("http://b.test:8080", "http://a.test", "https://c.test"), hosts.getSchemaHostList());
        assertEquals("http://a.test", snapshot.get(0));
    }
}
