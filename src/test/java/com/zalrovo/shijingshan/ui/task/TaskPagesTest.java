/*
 * Covers the task screen's three pages: each tab selects its page and highlights its own title,
 * the photos page groups stored photos by address, and the case list page lists the task's cases.
 * Photos and cases come from the CaseFlowSupport helpers before the screen opens. rows() reads a
 * page's list by laying it out and keying each row by the text of two of its views. Picked photos
 * go through the photo wall for a result, and that result makes the task screen open the report
 * form with the chosen paths, address and task.
 */
package com.zalrovo.shijingshan.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zalrovo.AppTestSupport;
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.response.Case;
import com.zalrovo.shijingshan.ui.casedetail.CaseActivity;
import com.zalrovo.shijingshan.ui.casedetail.CaseEditActivity;
import com.zalrovo.shijingshan.ui.image.ImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.zalrovo.shijingshan.ui.CaseFlowSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** TaskActivity's photos page (tab btn_casesort) and case list page (tab btn_caselist). */
@RunWith(RobolectricTestRunner.class)
public class TaskPagesTest {

    /**
     * Built by openTask, which each test calls only after its data is in place, because the pages
     * read that data when they are created.
     */
    private TaskActivity task;

    @Before
    public void setUp() throws Exception {
        loggedIn();
    }

    private void openTask() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra("taskId", 1);
        task = Robolectric.buildActivity(TaskActivity.class, open).setup().get();
    }

    /** The page's rows, laid out, by their address name (or case number) and count. */
    private Map<String, View> rows(int page, int nameId, int countId) {
        // Pages come from the screen's fragmentFactory by index, with 0 the details, 1 the photos
        // and 2 the cases, as the first test's tab mapping shows.
        RecyclerView list = task.fragmentFactory.getFragment(page).getView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The key joins the two texts without a separator, so tests look rows up by strings
            // such as an address path followed by a count in full-width parentheses.
            rows.put(text(row, nameId) + text(row, countId), row);
        }
        return rows;
    }

    @Test
    public void titleHighlightFollowsTheShownPage() throws Exception {
        openTask();
        // Titles are paired by index with the page each should show, and after every click only
        // the clicked title is white while the others use the 80% alpha white.
        int[] titles = {R.id.btn_casesort, R.id.btn_caselist, R.id.btn_taskdetail};
        int[] pages = {1, 2, 0};
        for (int i = 0; i < titles.length; i++) {
            task.findViewById(titles[i]).performClick();
            assertEquals(pages[i], ((ViewPager) task.findViewById(R.id.viewpager)).getCurrentItem());
            for (int title : titles) {
                int color = title == titles[i] ? R.color.white : R.color.alpha_80_white;
                assertEquals(task.getResources().getColor(color), ((Button) task.findViewById(title)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void photosPageCountsPerAddressAndPickedPhotosOpenTheReportForm() throws Exception {
        // Three photos are stored at one address and one at another, and the third gets an id
        // through savaImageIdByPath; the first address's row then shows 2/3 and the second's shows
        // 1/1.
        String first = photo(LUGU, "116.2412", "39.8936", "2024-05-06 07:08:09");
        String second = photo(LUGU, "116.2413", "39.8937", "2024-05-06 07:09:09");
        DataController.getInstance().savaImageIdByPath(photo(LUGU, "116.2414", "39.8938", "2024-05-06 07:10:09"), "k.jpg");
        photo("110107001002", "116.25", "39.89", "2024-05-06 08:00:00");
        openTask();
        task.findViewById(R.id.btn_casesort).performClick();

        Map<String, View> rows = rows(1, R.id.tv_addressname, R.id.tv_imgnumber);
        assertEquals(2, rows.size());
        assertTrue(rows.containsKey("石景山区-八宝山街道-永乐东社区（1/1）"));
        rows.get("石景山区-八宝山街道-鲁谷社区（2/3）").performClick();
        Intent pick = shadowOf(task).getNextStartedActivityForResult().intent;
        ImageActivity wall = Robolectric.buildActivity(ImageActivity.class, pick).setup().get();
        wall.findViewById(R.id.btn_submit).performClick();
        // Submitting with no photo picked shows a prompt and keeps the wall open.
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        assertFalse(wall.isFinishing());
        GridView grid = wall.findViewById(R.id.gridview);
        // getChildAt works because setup laid out the grid, and tapping the first two cells picks
        // the first two photos, which the report receives in that order.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        wall.findViewById(R.id.btn_submit).performClick();

        // The wall's result is passed to the task screen as the answer to its pick request.
        shadowOf(task).receiveResult(pick, Activity.RESULT_OK, shadowOf(wall).getResultIntent());
        Intent report = shadowOf(task).getNextStartedActivity();
        assertEquals(CaseEditActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(Arrays.asList(first, second), report.getStringArrayListExtra("images"));
        assertEquals(LUGU, report.getStringExtra("addressId"));
        assertEquals(1, report.getIntExtra("taskId", 0));
    }

    @Test
    public void caseListShowsTheTasksCasesAndTapOpensOne() throws Exception {
        Case reported = serverCase();
        openTask();
        task.findViewById(R.id.btn_caselist).performClick();
        // The case list is filled only after its request returns, so the wait ends once the
        // adapter is set.
        AppTestSupport.waitUntil(() -> ((RecyclerView) task.fragmentFactory.getFragment(2).getView()
                .findViewById(R.id.recyclerview)).getAdapter() != null);

        Map<String, View> rows = rows(2, R.id.tv_case_code, R.id.tv_case_status);
        // The row is keyed by the server case's key, a separator dot and the status text, and the
        // single row also shows the area path and the description.
        View row = rows.get(reported.getKey() + " • 待审核");
        assertEquals(1, rows.size());
        assertEquals("石景山区 - 八宝山街道 - 鲁谷社区 ", text(row, R.id.tv_case_area));
        assertEquals("路面有垃圾", text(row, R.id.tv_describe));

        // Tapping the row opens the case screen with the case's URL as the caseUrl extra.
        row.performClick();
        Intent detail = shadowOf(task).getNextStartedActivity();
        assertEquals(CaseActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(reported.getUrl(), detail.getStringExtra("caseUrl"));
    }
}
