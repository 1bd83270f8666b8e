/*
 * Walks the norm picker's levels by tapping rows after a login. Tapping next on a level with
 * nothing picked shows a prompt. After recreation the child level must still be the one shown,
 * held in a single fragment, so the next two taps reach a leaf whose id comes back as normId in
 * the result intent.
 */
package com.zalrovo.shijingshan.ui.norm;

import com.zalrovo.shijingshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.zalrovo.shijingshan.ui.CaseFlowSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectNormActivityTest {

    @Test
    public void childPageAsksForAChoiceAndKeepsItsLevelWhenRecreated() throws Exception {
        loggedIn();
        ActivityController<SelectNormActivity> controller = Robolectric.buildActivity(SelectNormActivity.class).setup();
        tapNorm(controller.get(), "公共环境");
        controller.get().findViewById(R.id.relative_next).performClick();
        assertEquals("请先选择指标", ShadowToast.getTextOfLatestToast());

        // recreate() destroys the activity and builds it again from saved state, and idling the
        // looper lets the restored fragments attach before they are counted.
        SelectNormActivity select = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, select.getSupportFragmentManager().getFragments().size());
        tapNorm(select, "环境卫生");
        tapNorm(select, "路面无积存垃圾");
        assertEquals("10101", shadowOf(select).getResultIntent().getStringExtra("normId"));
    }
}
