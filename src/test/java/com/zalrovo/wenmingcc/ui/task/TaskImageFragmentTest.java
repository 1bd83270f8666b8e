/*
 * Tests the photo count on the task's address page and the path from that page through photo
 * selection to the report form. Three photos are stored for one area, and one of them is given an
 * upload key. The row shows the area path and a count, and picking one photo on the wall opens
 * CaseEditActivity with that photo, the area and the task.
 */
package com.zalrovo.wenmingcc.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.ui.SignedIn;
import com.zalrovo.wenmingcc.ui.casedetail.CaseEditActivity;
import com.zalrovo.wenmingcc.ui.image.ImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskImageFragmentTest {

    @Test
    public void addressRowCountsPhotosAndPickedPhotosOpenTheReportForm() throws Exception {
        SignedIn.start();
        String first = SignedIn.photo("a.jpg", null, null);
        SignedIn.photo("c.jpg", null, null);
        // b.jpg gets an image key, and the three photos then show as two out of three on the row.
        DataController.getInstance().savaImageIdByPath(SignedIn.photo("b.jpg", null, null), "uploaded-key");
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("taskId", 1)).setup().get();
        task.findViewById(R.id.btn_casesort).performClick();
        ShadowLooper.idleMainLooper();

        // fragmentFactory is read directly; page 1 is the one that btn_casesort shows.
        RecyclerView list = task.fragmentFactory.getFragment(1).getView().findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("石景山区-八宝山街道-鲁谷社区", ((TextView) row.itemView.findViewById(R.id.tv_addressname)).getText().toString());
        assertEquals("（2/3）", ((TextView) row.itemView.findViewById(R.id.tv_imgnumber)).getText().toString());

        row.itemView.performClick();
        Intent select = shadowOf(task).getNextStartedActivityForResult().intent;
        // The row opens the photo wall in select mode and waits for its result.
        assertEquals(ImageActivity.TYPE_SELECT, select.getIntExtra("type", -1));
        ImageActivity wall = Robolectric.buildActivity(ImageActivity.class, select).setup().get();
        wall.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        assertFalse(wall.isFinishing());
        ((GridView) wall.findViewById(R.id.gridview)).getChildAt(0).performClick();
        wall.findViewById(R.id.btn_submit).performClick();
        shadowOf(task).receiveResult(select, Activity.RESULT_OK, shadowOf(wall).getResultIntent());

        Intent report = shadowOf(task).getNextStartedActivity();
        assertEquals(CaseEditActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(Collections.singletonList(first), report.getStringArrayListExtra("images"));
        assertEquals(SignedIn.LUGU, report.getStringExtra("addressId"));
        assertEquals(1, report.getIntExtra("taskId", 0));
    }
}
