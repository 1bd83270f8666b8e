package com.zalrovo.wenmingcc.common.utils.http;

import com.telsatix.lib.base.BaseApplication;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.request.Ucase;
import com.zalrovo.wenmingcc.entity.response.BaiduAddressRsp;
import com.zalrovo.wenmingcc.entity.response.BaseRsp;
import com.zalrovo.wenmingcc.entity.response.Case;
import com.zalrovo.wenmingcc.entity.response.CaseListRsp;
import com.zalrovo.wenmingcc.entity.response.TaskInfo;
import com.zalrovo.wenmingcc.entity.response.TaskListRsp;
import com.zalrovo.wenmingcc.entity.response.UploadImgRsp;
import com.zalrovo.wenmingcc.entity.response.UserInfoRsp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HttpRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpRequest http;

    @Before
    public void startServer() throws Exception {
        System.setProperty(HttpRequest.SERVER_PROPERTY, StubServer.start(0));
        DataController.getInstance().initial(RuntimeEnvironment.getApplication());
        DataController.getInstance().clearUserInfo();
        http = HttpRequest.getInstance();
    }

    private void login(String username, String password) {
        UserInfoRsp rsp = http.login(username, password).toBlocking().single();
        assertEquals(200, rsp.getCode());
        DataController.getInstance().saveUserInfo(rsp.getData());
    }

    @Test
    public void loginSavesTokenAndTheTasksAreTheUsers() {
        assertEquals("no token", 401, http.getTaskList().toBlocking().single().getCode());
        UserInfoRsp wrong = http.login("jcy02", "wrong").toBlocking().single();
        assertNotEquals(200, wrong.getCode());
        assertNotNull(wrong.getMsg());
        assertNull(DataController.getInstance().getToken());

        login("jcy02", "jcy654321");
        assertNotNull(DataController.getInstance().getToken());
        assertEquals("王芳", DataController.getInstance().getUserInfo().getName());
        List<Integer> ids = new ArrayList<>();
        for (TaskInfo task : http.getTaskList().toBlocking().single().getData()) {
            ids.add(task.getId());
        }
        assertEquals(Arrays.asList(2, 3), ids);
        assertEquals(200, http.getTaskById(3).toBlocking().single().getCode());
        assertEquals("another inspector's task", 404, http.getTaskById(1).toBlocking().single().getCode());
    }

    @Test
    public void reportedCaseIsListedForItsTaskFetchedAndUpdatedAtItsUrl() throws Exception {
        login("jcy01", "jcy123456");
        File photo = folder.newFile("photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        UploadImgRsp upload = http.uploadImage(photo, "北京市石景山区鲁谷路74号", "2024-05-06 07:08:09", null)
                .toBlocking().single();
        String key = upload.getData().getKey();
        assertNotNull(key);

        Ucase ucase = new Ucase();
        ucase.setTask_id(1);
        ucase.setStandard_ids(new String[][]{{"1", "101", "10101"}});
        ucase.setLnglat(new double[]{116.2412, 39.8936});
        ucase.setImages(Collections.singletonList(key));
        ucase.setDescribe("路边有垃圾");
        assertEquals(200, http.reportCase(ucase).toBlocking().single().getCode());

        CaseListRsp list = http.getCaseListByTaskId(1).toBlocking().single();
        assertEquals(1, list.getData().size());
        Case listed = list.getData().get(0);
        assertEquals("张明", listed.getCreator().getName());
        try (InputStream in = new URL(listed.getOss_url() + listed.getImages().get(0)).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, readAll(in));
        }
        assertEquals(0, http.getCaseListByTaskId(2).toBlocking().single().getData().size());

        ucase.setDescribe("垃圾已清理一半");
        BaseRsp edited = http.reportCase(listed.getUrl(), ucase).toBlocking().single();
        assertEquals(200, edited.getCode());
        Case fetched = http.getCaseDetailByUrl(listed.getUrl()).toBlocking().single().getData();
        assertEquals("垃圾已清理一半", fetched.getDescribe());
        assertEquals(listed.getKey(), fetched.getKey());
    }

    @Test
    public void reverseGeocodingAnswersTheNearestPlace() {
        BaiduAddressRsp rsp = http.getBaiduAddressByLatLng(39.914, 116.198).toBlocking().single();
        assertEquals(0, rsp.getStatus());
        assertEquals("北京市石景山区古城大街12号", rsp.getResult().getFormatted_address());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
