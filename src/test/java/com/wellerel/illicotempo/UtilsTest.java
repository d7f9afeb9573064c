/*
 * Checks loadFromNetwork against the fake server: a JSON answer with line breaks inside it is
 * parsed, while an HTML answer and a 500 for a name with no answer both give null.
 */
package com.wellerel.illicotempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void loadFromNetworkGivesJsonOrNull() throws Exception {
        FakeTempoServer.reset();
        FakeTempoServer.ANSWERS.put("good", "{\"a\":\n[1,\n2]}");
        FakeTempoServer.ANSWERS.put("html", "<html>maintenance</html>");
        String base = System.getProperty("illicotempo.server") + "/";

        assertEquals(2, Utils.loadFromNetwork(base + "good").getJSONArray("a").length());
        assertNull(Utils.loadFromNetwork(base + "html"));
        assertNull(Utils.loadFromNetwork(base + "missing"));
    }
}
