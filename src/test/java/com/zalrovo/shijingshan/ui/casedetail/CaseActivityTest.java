/*
 * Drives the case detail screen against the stub server. Each test starts logged in with one
 * reported case of task 1, opened the way the case list opens it. Other tests check the map it
 * opens, a detail that failed to load, binding in the task's case-list rows, photo-grid heights
 * and resubmitting after a re-edit. The detail loads on other threads, so it is waited on through
 * the main looper before any assertion.
 */
package com.zalrovo.shijingshan.ui.casedetail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zalrovo.AppTestSupport;
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.utils.baidumap.GPSUtil;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.entity.request.Ucase;
import com.zalrovo.shijingshan.entity.response.Case;
import com.zalrovo.shijingshan.ui.BaiduMapActivity;
import com.zalrovo.shijingshan.ui.caselist.adapter.CaseListAdapter;
import com.zalrovo.shijingshan.ui.image.adapter.GridViewUtil;
import com.zalrovo.shijingshan.ui.image.adapter.ImageListAdapter;
import com.zalrovo.shijingshan.ui.task.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.zalrovo.shijingshan.ui.CaseFlowSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaseActivityTest {

    /**
     * The server's copy of the case created by serverCase, used for its url, id and images.
     */
    private Case reported;
    private CaseActivity detail;

    /** The detail as the case list opens it. */
    @Before
    public void openDetail() throws Exception {
        // Logging in restarts the stub server with fresh seed state, so each test sees only its
        // own cases.
        loggedIn();
        reported = serverCase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseActivity.class)
                .putExtra("caseUrl", reported.getUrl()).putExtra("showType", 0);
        detail = Robolectric.buildActivity(CaseActivity.class, intent).setup().get();
        // The status view stays empty until the asynchronously loaded case is bound, so a
        // non-empty status marks the screen as filled.
        AppTestSupport.waitUntil(() -> text(detail, R.id.tv_case_status).length() > 0);
    }

    @Test
    public void detailShowsTheCaseAndItsLocationOnTheMap() {
        assertEquals(" • 待审核", text(detail, R.id.tv_case_status));
        assertEquals(String.valueOf(reported.getId()), text(detail, R.id.tv_case_code));
        assertEquals("石景山区 - 八宝山街道 - 鲁谷社区 ", text(detail, R.id.tv_case_address));
        assertEquals("公共环境 - 环境卫生 - 路面无积存垃圾 ", text(detail.findViewById(R.id.linear_norm_content), R.id.tv_norm));
        assertEquals("鲁谷路口", text(detail, R.id.tv_case_area));
        assertEquals("路面有垃圾", text(detail, R.id.tv_describe));
        assertEquals(PLACE, text(detail, R.id.tv_case_location));
        assertEquals("张明（13800010001）", text(detail, R.id.tv_creator_name));
        // One child, matching the single photo that serverCase uploaded.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.layout_image_content)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_reedit).getVisibility());

        detail.findViewById(R.id.iv_location).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, show).setup().get();
        // The case stores lnglat as {116.2412, 39.8936}; the marker is expected at that point
        // swapped to lat, lng and converted.
        assertArrayEquals(GPSUtil.gcj02_To_Bd09(39.8936, 116.2412), at(marker(map, R.id.baidumapView)), 1e-9);
        // In show mode the marker cannot be dragged, unlike in select mode.
        assertFalse(marker(map, R.id.baidumapView).isDraggable());
    }

    @Test
    public void locationTapOnACaseThatFailedToLoadOpensNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseActivity.class)
                .putExtra("caseUrl", reported.getUrl() + "0");
        CaseActivity failed = Robolectric.buildActivity(CaseActivity.class, intent).setup().get();
        AppTestSupport.waitUntil(() -> "[404]:问题不存在".equals(ShadowToast.getTextOfLatestToast()));
        failed.findViewById(R.id.iv_location).performClick();
        // With no case loaded there is no location to show, so the tap starts no activity.
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void caseListRowsShowNothingOfAnEarlierCaseAndANullListShowsNoRows() throws Exception {
        // A second case with no area text or address, so a row that is rebound to it must clear
        // what the earlier case left.
        Ucase bare = new Ucase();
        bare.setTask_id(1);
        bare.setStandard_ids(new String[][]{{"1", "101", "10101"}});
        bare.setDescribe("井盖缺失");
        HttpRequest.getInstance().reportCase(bare).toBlocking().single();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra("taskId", 1);
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, open).setup().get();
        task.findViewById(R.id.btn_caselist).performClick();
        RecyclerView[] lists = new RecyclerView[1];
        AppTestSupport.waitUntil(() -> {
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
            // pages; position 2 is the case-list page opened by the button above. The page's view
            // is null until the fragment is created, hence the null check.
            View page = task.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
            lists[0] = page == null ? null : page.findViewById(R.id.recyclerview);
            return lists[0] != null && lists[0].findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView list = lists[0];

        CaseListAdapter adapter = (CaseListAdapter) list.getAdapter();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("鲁谷路口", text(row.itemView, R.id.tv_case_obj));
        // Rebinding the same holder to position 1, the bare case, mimics recycling; the area and
        // object texts must be reset to empty instead of keeping the first case's values.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.tv_case_area));
        assertEquals("", text(row.itemView, R.id.tv_case_obj));

        adapter.setData(null);
        adapter.notifyDataSetChanged();
        // Robolectric does not lay out views on its own, so measuring and laying out is what makes
        // the adapter's empty state visible in the child count.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void photoGridsWithoutPhotosGetTheirHeight() {
        GridView grid = new GridView(detail);
        // Adding the grid to a LinearLayout gives it LayoutParams, which the height helper writes
        // into.
        new LinearLayout(detail).addView(grid);
        grid.setAdapter(new ImageListAdapter(detail, new ArrayList<>(), grid));
        GridViewUtil.setGridViewHeightByChildren(grid);
        // A null list with the delete type must not fail either, and still leaves the grid more
        // than 10 px high.
        grid.setAdapter(new ImageListAdapter(detail, null, ImageListAdapter.TYPE_SHOW_DELETE, grid));
        GridViewUtil.setGridViewHeightByChildren(grid);
        assertTrue(grid.getLayoutParams().height > 10);
    }

    @Test
    public void reeditedCaseIsResubmittedToItsUrl() throws Exception {
        detail.findViewById(R.id.btn_reedit).performClick();
        // Opening the editor finishes the detail screen at once.
        assertTrue(detail.isFinishing());
        Intent edit = shadowOf(detail).getNextStartedActivity();
        CaseEditActivity form = Robolectric.buildActivity(CaseEditActivity.class, edit).setup().get();
        assertEquals("修改案件信息", text(form, R.id.tv_title));
        assertEquals(PLACE, text(form, R.id.tv_location));
        assertEquals("路面有垃圾", text(form, R.id.et_describe));
        assertEquals(1, ((LinearLayout) form.findViewById(R.id.linear_norm_content)).getChildCount());

        ((EditText) form.findViewById(R.id.et_describe)).setText("垃圾已清理");
        form.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitUntil(form::isFinishing);
        assertEquals("案件提交成功", ShadowToast.getTextOfLatestToast());

        Case changed = HttpRequest.getInstance().getCaseDetailByUrl(reported.getUrl()).toBlocking().single().getData();
        assertEquals("垃圾已清理", changed.getDescribe());
        // Resubmission keeps the uploaded images and the inspection time, and the list still holds
        // one case, so the edit replaced the case instead of adding one.
        assertEquals(reported.getImages(), changed.getImages());
        assertEquals(1714950489000L, changed.getInspected_at());
        assertEquals(1, HttpRequest.getInstance().getCaseListByTaskId(1).toBlocking().single().getData().size());
    }
}
