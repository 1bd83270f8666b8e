/*
 * Covers the screens that show a case after it has been reported: the task screen's case-list
 * page, the case detail, and the re-edit form. Before each test, reportACase seeds SignedIn's
 * state, uploads one photo through HttpRequest and posts a case for task 1 built from lenient JSON
 * into Ucase. It then keeps the first case the server lists. The helpers open the detail or the
 * list page and poll until loading has filled in the views, so the assertions read settled text.
 */
package com.zalrovo.wenmingcc.ui.casedetail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrovo.AppTestSupport;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.utils.baidumap.GPSUtil;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.entity.request.Ucase;
import com.zalrovo.wenmingcc.entity.response.Case;
import com.zalrovo.wenmingcc.ui.BaiduMapActivity;
import com.zalrovo.wenmingcc.ui.SignedIn;
import com.zalrovo.wenmingcc.ui.caselist.adapter.CaseListAdapter;
import com.zalrovo.wenmingcc.ui.image.adapter.GridViewUtil;
import com.zalrovo.wenmingcc.ui.image.adapter.ImageListAdapter;
import com.zalrovo.wenmingcc.ui.task.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A case jcy01 reported for task 1: the case list, the detail, re-editing. */
@RunWith(RobolectricTestRunner.class)
public class CaseScreensTest {

    private Case reported;

    @Before
    public void reportACase() throws Exception {
        SignedIn.start();
        HttpRequest http = HttpRequest.getInstance();
        File photo = new File(SignedIn.photo("f.jpg", "116.2412", "39.8936"));
        // The upload answers with a key, and that key is what the case's images array refers to.
        String key = http.uploadImage(photo, "x", "2024-05-06 07:08:09", null).toBlocking().single().getData().getKey();
        http.reportCase(new Gson().fromJson("{task_id:1,area_ids:['110107','110107001','110107001001'],"
                + "area_text:'鲁谷路东口',standard_ids:[['1','101','10101']],address:'北京市石景山区鲁谷路74号',"
                + "describe:'路边有垃圾',lnglat:[116.2412,39.8936],images:['" + key + "'],inspected_at:1714950489000}",
                Ucase.class)).toBlocking().single();
        // The first listed case is kept because later tests look it up by its URL and key.
        reported = http.getCaseListByTaskId(1).toBlocking().single().getData().get(0);
    }

    /**
     * Package-private so CaseEditActivityTest reads text views the same way.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private CaseActivity detail() throws Exception {
        Intent intent = new Intent().putExtra("caseUrl", reported.getUrl());
        CaseActivity detail = Robolectric.buildActivity(CaseActivity.class, intent).setup().get();
        // The detail loads asynchronously, so it is returned only once the case code has text.
        AppTestSupport.waitUntil(() -> !text(detail.getWindow().getDecorView(), R.id.tv_case_code).isEmpty());
        return detail;
    }

    /** Opens the task screen's case-list page and waits for its first row. */
    private static RecyclerView caseList(TaskActivity task) throws Exception {
        task.findViewById(R.id.btn_caselist).performClick();
        RecyclerView[] list = new RecyclerView[1];
        AppTestSupport.waitUntil(() -> {
            // The page is found by the tag FragmentPagerAdapter gives page 2 of the view pager.
            // Its view and first row can appear several looper passes later, hence the poll and
            // the one-element array that lets the lambda hand the list out.
            View page = task.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
            list[0] = page == null ? null : page.findViewById(R.id.recyclerview);
            return list[0] != null && list[0].findViewHolderForAdapterPosition(0) != null;
        });
        return list[0];
    }

    @Test
    public void caseListShowsTheTasksReportsAndOpensOne() throws Exception {
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("taskId", 1)).setup().get();
        RecyclerView[] list = {caseList(task)};

        // Only the one reported case is listed. Its row shows the case key, the pending status,
        // and the area and norm chains joined with dashes.
        assertEquals(1, list[0].getAdapter().getItemCount());
        View row = list[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals(reported.getKey(), text(row, R.id.tv_case_code));
        assertEquals(" • 待审核", text(row, R.id.tv_case_status));
        assertEquals("石景山区 - 八宝山街道 - 鲁谷社区 ", text(row, R.id.tv_case_area));
        assertEquals("公共环境 - 环境卫生 - 路面无积存垃圾 ", text(row, R.id.tv_norm));
        row.performClick();
        Intent open = shadowOf(task).getNextStartedActivity();
        assertEquals(CaseActivity.class.getName(), open.getComponent().getClassName());
        // The row tap starts CaseActivity carrying the case's URL, the same extra the detail
        // helper builds by hand.
        assertEquals(reported.getUrl(), open.getStringExtra("caseUrl"));
    }

    @Test
    public void caseListRowsShowNothingOfAnEarlierCaseAndANullListShowsNoRows() throws Exception {
        // A second case is reported with no area ids, area text or address. Row 0 still shows the
        // first case's area text, so the new case sits at position 1.
        HttpRequest.getInstance().reportCase(new Gson().fromJson("{task_id:1,standard_ids:[['1','101','10101']],"
                + "describe:'井盖缺失',lnglat:[116.2412,39.8936],inspected_at:1714950489000}", Ucase.class)).toBlocking().single();
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("taskId", 1)).setup().get();
        RecyclerView[] list = {caseList(task)};

        CaseListAdapter adapter = (CaseListAdapter) list[0].getAdapter();
        RecyclerView.ViewHolder row = list[0].findViewHolderForAdapterPosition(0);
        assertEquals("鲁谷路东口", text(row.itemView, R.id.tv_case_obj));
        // Binding position 1 into row 0's holder empties its area and object texts, so a bind
        // leaves nothing from the earlier case behind.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.tv_case_area));
        assertEquals("", text(row.itemView, R.id.tv_case_obj));

        // With null data the adapter reports no rows. measure and layout are forced by hand so the
        // list is laid out at once and shows no children.
        adapter.setData(null);
        adapter.notifyDataSetChanged();
        list[0].measure(0, 0);
        list[0].layout(0, 0, 480, 1600);
        assertEquals(0, list[0].getChildCount());
    }

    @Test
    public void detailShowsTheCaseAndItsLocationOpensTheMap() throws Exception {
        CaseActivity detail = detail();
        View screen = detail.getWindow().getDecorView();
        assertEquals(" • 待审核", text(screen, R.id.tv_case_status));
        assertEquals("1", text(screen, R.id.tv_case_code));
        // The submit time is shown as month-day and time. The area, norm, description and address
        // come from the reported JSON, and the creator line from the signed-in user's name and
        // phone.
        assertEquals("05-06 07:08:09", text(screen, R.id.tv_case_submit_time));
        assertEquals("石景山区 - 八宝山街道 - 鲁谷社区 ", text(screen, R.id.tv_case_address));
        assertEquals("公共环境 - 环境卫生 - 路面无积存垃圾 ", text(screen, R.id.tv_norm));
        assertEquals("鲁谷路东口", text(screen, R.id.tv_case_area));
        assertEquals("路边有垃圾", text(screen, R.id.tv_describe));
        assertEquals("北京市石景山区鲁谷路74号", text(screen, R.id.tv_case_location));
        assertEquals("张明（13800010001）", text(screen, R.id.tv_creator_name));
        // One photo was reported, so the image container holds one child.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.layout_image_content)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_reedit).getVisibility());

        detail.findViewById(R.id.iv_location).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(BaiduMapActivity.TYPE_SHOW_LOCATION, map.getIntExtra("showType", -1));
        // The map opens in show mode at the stored longitude and latitude swapped to
        // latitude-first and converted from GCJ-02 to BD-09.
        assertArrayEquals(GPSUtil.gcj02_To_Bd09(39.8936, 116.2412), map.getDoubleArrayExtra("location"), 0);
    }

    @Test
    public void locationTapOnACaseThatFailedToLoadOpensNothing() throws Exception {
        // Appending 0 to the URL asks for a case the server does not have, so loading ends with
        // its 404 toast and the location tap then starts nothing.
        Intent intent = new Intent().putExtra("caseUrl", reported.getUrl() + "0");
        CaseActivity detail = Robolectric.buildActivity(CaseActivity.class, intent).setup().get();
        AppTestSupport.waitUntil(() -> "[404]:问题不存在".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.iv_location).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void photoGridsWithoutPhotosGetTheirHeight() throws Exception {
        CaseActivity detail = detail();
        GridView grid = new GridView(detail);
        // Adding the grid to a LinearLayout gives it default layout params for the height helper
        // to set. An empty list and then a null list go through the helper, and the height still
        // comes out above 10 pixels.
        new LinearLayout(detail).addView(grid);
        grid.setAdapter(new ImageListAdapter(detail, new ArrayList<>(), grid));
        GridViewUtil.setGridViewHeightByChildren(grid);
        grid.setAdapter(new ImageListAdapter(detail, null, ImageListAdapter.TYPE_SHOW_DELETE, grid));
        GridViewUtil.setGridViewHeightByChildren(grid);
        assertTrue(grid.getLayoutParams().height > 10);
    }

    @Test
    public void reeditFromTheDetailResubmitsToTheCasesUrl() throws Exception {
        CaseActivity detail = detail();
        // Re-edit closes the detail and starts the form. The form is built from that started
        // intent, so it opens with the edit title and the stored description.
        detail.findViewById(R.id.btn_reedit).performClick();
        assertTrue(detail.isFinishing());
        CaseEditActivity form = Robolectric.buildActivity(CaseEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("修改问题信息", text(form.getWindow().getDecorView(), R.id.tv_title));
        EditText describe = form.findViewById(R.id.et_describe);
        assertEquals("路边有垃圾", describe.getText().toString());

        describe.setText("垃圾已清理一半");
        // Submitting the edit updates the existing case: the server's copy takes the new
        // description and keeps its images and address, and task 1 still lists one case, not two.
        form.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitUntil(form::isFinishing);
        HttpRequest http = HttpRequest.getInstance();
        Case edited = http.getCaseDetailByUrl(reported.getUrl()).toBlocking().single().getData();
        assertEquals("垃圾已清理一半", edited.getDescribe());
        assertEquals(reported.getImages(), edited.getImages());
        assertEquals("北京市石景山区鲁谷路74号", edited.getAddress());
        assertEquals(1, http.getCaseListByTaskId(1).toBlocking().single().getData().size());
    }
}
