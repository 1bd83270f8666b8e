package com.zalrovo.shijingshan.ui.casedetail;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalrovo.AppTestSupport;
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.utils.baidumap.GPSUtil;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.entity.response.Case;
import com.zalrovo.shijingshan.ui.BaiduMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static com.zalrovo.shijingshan.ui.CaseFlowSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaseActivityTest {

    private Case reported;
    private CaseActivity detail;

    /** The detail as the case list opens it. */
    @Before
    public void openDetail() throws Exception {
        loggedIn();
        reported = serverCase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseActivity.class)
                .putExtra("caseUrl", reported.getUrl()).putExtra("showType", 0);
        detail = Robolectric.buildActivity(CaseActivity.class, intent).setup().get();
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
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.layout_image_content)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_reedit).getVisibility());

        detail.findViewById(R.id.iv_location).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, show).setup().get();
        assertArrayEquals(GPSUtil.gcj02_To_Bd09(39.8936, 116.2412), at(marker(map, R.id.baidumapView)), 1e-9);
        assertFalse(marker(map, R.id.baidumapView).isDraggable());
    }

    @Test
    public void reeditedCaseIsResubmittedToItsUrl() throws Exception {
        detail.findViewById(R.id.btn_reedit).performClick();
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
        assertEquals(reported.getImages(), changed.getImages());
        assertEquals(1714950489000L, changed.getInspected_at());
        assertEquals(1, HttpRequest.getInstance().getCaseListByTaskId(1).toBlocking().single().getData().size());
    }
}
