/*
 * Drives the app-wide activity stack held by the AppManager singleton. Three Robolectric
 * activities are pushed bottom to top, a partial finish stops at a given activity, and a full
 * finish clears the stack. Every check depends on call order, because currentActivity reports the
 * most recently added activity still on the stack.
 */
package com.zalrovo.wenmingcc.common.base;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    public void stackFinishesFromTheTopDown() {
        AppManager manager = AppManager.getAppManager();
        Activity bottom = Robolectric.buildActivity(Activity.class).create().get();
        Activity middle = Robolectric.buildActivity(Activity.class).create().get();
        Activity top = Robolectric.buildActivity(Activity.class).create().get();
        manager.addActivity(bottom);
        manager.addActivity(middle);
        manager.addActivity(top);
        assertSame(top, manager.currentActivity());
        assertTrue(manager.hasActivity(Activity.class));

        // Only the activities above middle are finished and middle stays alive, but top stays on
        // the stack until it is removed by hand, which is what makes middle current.
        manager.finishAllActivityUntilThis(middle);
        assertTrue(top.isFinishing());
        assertFalse(middle.isFinishing());
        manager.removeActivity(top);
        assertSame(middle, manager.currentActivity());

        manager.finishAllActivity();
        assertTrue(middle.isFinishing() && bottom.isFinishing());
        assertFalse(manager.hasActivity(Activity.class));
        // Once everything is finished, currentActivity is expected to return whatever the static
        // currentAct field holds.
        assertSame(AppManager.currentAct, manager.currentActivity());
    }
}
