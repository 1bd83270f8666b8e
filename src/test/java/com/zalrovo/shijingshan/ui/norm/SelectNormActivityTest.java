package com.zalrovo.shijingshan.ui.norm;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.ui.CaseFlowSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectNormActivityTest {

    /** Taps the norm of that name on the page shown. */
    private static void tapNorm(Activity select, String name) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = select.findViewById(R.id.recycler_meetinglist);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.findViewById(R.id.linear_content).performClick();
                return;
            }
        }
        fail("no norm " + name);
    }

    @Test
    public void childPageAsksForAChoiceAndKeepsItsLevelWhenRecreated() throws Exception {
        CaseFlowSupport.loggedIn();
        ActivityController<SelectNormActivity> controller = Robolectric.buildActivity(SelectNormActivity.class).setup();
        tapNorm(controller.get(), "公共环境");
        controller.get().findViewById(R.id.relative_next).performClick();
        assertEquals("请先选择指标", ShadowToast.getTextOfLatestToast());

        SelectNormActivity select = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, select.getSupportFragmentManager().getFragments().size());
        tapNorm(select, "环境卫生");
        tapNorm(select, "路面无积存垃圾");
        assertEquals("10101", shadowOf(select).getResultIntent().getStringExtra("normId"));
    }
}
