/*
 * Tests the link launchers when the only app that can open a link is a browser handling http VIEW
 * intents. Store links then open as their web form. Each launcher call is followed by reading the
 * next started activity to check the URI it was given.
 */
package com.selravo.kakuro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilInfosTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchersFallBackToTheWebWhenNoStoreAppOpensTheLink() throws Exception {
        // With activity checks on, startActivity throws when no activity matches the intent, which
        // pushes the launchers to their web fallback.
        shadowOf(app).checkActivities(true);
        // The filter matches only VIEW intents with the DEFAULT category and an http scheme, so
        // the registered browser opens nothing else.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("web", "web.Browser"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("web", "web.Browser"), web);

        UtilInfos.launchMarketLink(app, "com.selravo.kakuro");
        // The package name goes into the id query parameter of the web store page.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.selravo.kakuro"), shadowOf(app).getNextStartedActivity().getData());

        UtilInfos.searchMarketLink(app);
        // searchMarketLink takes no package and builds a store search limited to apps with c=apps,
        // encoding the space in the query as '+'.
        assertEquals("http://play.google.com/store/search?q=Jane+Doe&c=apps", shadowOf(app).getNextStartedActivity().getDataString());

        UtilInfos.launchUrl(app, "  ");
        // A blank URL starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        UtilInfos.launchUrl(app, "http://example.com/kakuro");
        assertEquals("http://example.com/kakuro", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
