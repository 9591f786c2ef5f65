package com.mivorio.dev22397.app212729;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.GridView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void dashboardAdAreaAsksTheFallbackManagerAndStaysEmpty() throws Exception {
        final Field index = FallbackAdManager.class.getDeclaredField("currentFallbackIndex");
        index.setAccessible(true);
        index.setInt(null, 5); // where an earlier screen's banner left the fallback chain

        final ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class).setup();
        final Dashboard_000 dashboard = controller.get();
        assertEquals("first network lined up, then the next fallback asked for", 1, index.getInt(null));

        final LinearLayout adArea = (LinearLayout) dashboard.findViewById(R.id.RootView);
        final GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        assertEquals("no network serves: nothing added to the ad area", 1, adArea.getChildCount());
        assertSame(grid, adArea.getChildAt(0));
        assertEquals(40, grid.getAdapter().getCount());
        controller.pause().resume().pause().stop().destroy();
    }
}
