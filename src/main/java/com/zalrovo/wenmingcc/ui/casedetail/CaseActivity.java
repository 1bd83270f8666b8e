/*
 * Shows one reported case read-only. onCreate reads the "caseUrl" and "showType" extras, sets up
 * the title bar and view references, then requests the case by URL. When the response code is 200
 * the case is kept in data, and bindDataToView fills the text fields, builds one row per standard
 * path and one thumbnail per image, and shows the re-edit button only for status below 2. A click
 * either hands the case as JSON to CaseEditActivity and closes this screen, or converts the stored
 * coordinates and opens the map screen. The request's subscription is kept so onDestroy can cancel
 * it.
 */
package com.zalrovo.wenmingcc.ui.casedetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseActivity;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.wenmingcc.common.utils.baidumap.GPSUtil;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.common.utils.http.ObservableDecorator;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.Address;
import com.zalrovo.wenmingcc.entity.Norm;
import com.zalrovo.wenmingcc.entity.response.Case;
import com.zalrovo.wenmingcc.entity.response.CaseRsp;
import com.zalrovo.wenmingcc.ui.BaiduMapActivity;
import com.telsatix.lib.utils.TimeUtil;

import java.text.ParseException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class CaseActivity extends BaseActivity implements View.OnClickListener{
    TextView tv_case_status;
    TextView tv_case_code;
    TextView tv_case_submit_time;
    TextView tv_case_address;
    LinearLayout linear_norm_content;
    TextView tv_case_area;
    TextView tv_describe;
    TextView tv_case_location;
    TextView tv_creator_name;
    TextView tv_regulator;
    TextView tv_responsibler;
    ImageView iv_location;
    LinearLayout layout_image_content;
    Button btn_reedit;

    //标识 页面是查看还是编辑
    public static final int TYPE_ONLY_SHOW = 0;
    int showType = TYPE_ONLY_SHOW;
    /**
     * Address of the case resource; it is used for the detail request and passed unchanged to the
     * edit screen.
     */
    String caseUrl = null;

    /**
     * Null until a response with code 200 arrives; bindDataToView does nothing while it is null,
     * and the re-edit click serializes whatever it holds.
     */
    Case data = null;
    /**
     * Assigned in getCaseDetail, which onCreate always reaches before onDestroy can run.
     */
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case);
        // CaseListFragment passes both extras; a missing showType falls back to TYPE_ONLY_SHOW.
        caseUrl = getIntent().getStringExtra("caseUrl");
        showType = getIntent().getIntExtra("showType", TYPE_ONLY_SHOW);
        inittitle();
        // Views must be looked up before initData starts the request, because the response
        // callback writes into these fields.
        initView();
        initData();
    }

    private void inittitle() {
        View.OnClickListener titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        };
        // The shared title bar serves here as a plain header with a back button: the avatar and
        // the "next" area are hidden.
        findViewById(R.id.iv_avator).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(titleListener);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("问题详情");

        RelativeLayout relative_next = (RelativeLayout) findViewById(R.id.relative_next);
        relative_next.setVisibility(View.GONE);
    }

    private void initView(){
        tv_case_status = (TextView)findViewById(R.id.tv_case_status);
        tv_case_code = (TextView)findViewById(R.id.tv_case_code);
        tv_case_submit_time = (TextView)findViewById(R.id.tv_case_submit_time);
        tv_case_address = (TextView)findViewById(R.id.tv_case_address);
        linear_norm_content = (LinearLayout)findViewById(R.id.linear_norm_content);
        tv_case_area = (TextView)findViewById(R.id.tv_case_area);
        tv_describe = (TextView)findViewById(R.id.tv_describe);
        tv_case_location = (TextView)findViewById(R.id.tv_case_location);
        tv_creator_name = (TextView)findViewById(R.id.tv_creator_name);
        tv_regulator = (TextView)findViewById(R.id.tv_regulator);
        tv_responsibler = (TextView)findViewById(R.id.tv_responsibler);
        iv_location = (ImageView)findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);
        layout_image_content = (LinearLayout)findViewById(R.id.layout_image_content);
        btn_reedit = (Button)findViewById(R.id.btn_reedit);
        // Both clickable views route into the same onClick, which tells them apart by view id.
        btn_reedit.setOnClickListener(this::onClick);
    }

    private void initData(){
        getCaseDetail(caseUrl);
    }

    @Override
    protected void onDestroy() {
        // A request still pending must not bind views on the destroyed screen.
        subscription.unsubscribe();
        super.onDestroy();
    }

    private void bindDataToView(){
        if(data != null){
            tv_case_status.setText(NameConfig.getCaseStatus(data.getStatus()));
            tv_case_code.setText(data.getId() + "");
            tv_case_submit_time.setText(getBeijingDate(data.getInspected_at()));
            tv_case_area.setText(data.getArea_text());
            // Each area id is resolved through the local DataController store; an id with no match
            // is shown as it is. Entries are joined with " - ".
            if(data.getArea_ids() != null && data.getArea_ids().size() > 0){
                StringBuffer area = new StringBuffer();
                for(String s:data.getArea_ids()){
                    Address address = DataController.getInstance().getAddressById(s);
                    if(address != null){
                        s = address.getName();
                    }
                    area.append(s + " - ");
                }
                // Removes the last separator's space and dash: for names A and B the buffer "A - B
                // - " (8 chars) loses indexes 5 and 6, leaving "A - B ".
                area.delete(area.length() - 3,area.length() - 1);
                tv_case_address.setText(area.toString());
            }
            // Each row of standard_ids is a path of norm ids. Only its last non-null entry is
            // shown, and addNormView rebuilds the full name chain from it. Rows that are null,
            // empty or all null add nothing.
            if(data.getStandard_ids() != null && data.getStandard_ids().length > 0){
                for(String[] normIterm:data.getStandard_ids()){
                    if(normIterm != null && normIterm.length > 0){
                        int index = getLastIndex(normIterm);
                        if(index >= 0){
                            addNormView(normIterm[index]);
                        }
                    }
                }
            }
            tv_describe.setText(data.getDescribe());
            tv_case_location.setText(data.getAddress());
            tv_creator_name.setText(data.getCreator().getName() + "（"+data.getCreator().getMobile()+"）");
            // When these values are absent, the text from the layout stays.
            if(data.getRegulator() != null){
                tv_regulator.setText(data.getRegulator());
            }
            if(data.getResponsibler() != null){
                tv_responsibler.setText(data.getResponsibler());
            }
            List<String> images = data.getImages();
            if(images != null && images.size() > 0){
                // One LayoutParams instance is shared by every image view, and each pass sets the
                // same size on it.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                for(String imageUrl:images){
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_case_imageitem,null);
                    ImageView iv_image_before = (ImageView)view.findViewById(R.id.iv_image_before);
                    Display display = getWindowManager().getDefaultDisplay();
                    int displayWidth = display.getWidth();
                    // Integer math on the screen width: 1080 px gives 540 wide and 2160 / 5 = 432
                    // high.
                    lp.width = displayWidth / 2;
                    lp.height = displayWidth * 2 / 5;
                    iv_image_before.setLayoutParams(lp);
                    // The stored image path is appended to the case's oss_url. Glide shows a
                    // loading placeholder and switches to an error drawable if the load fails.
                    Glide.with(this)
                            .load(data.getOss_url() + imageUrl)
                            .placeholder(R.drawable.img_download_ing)
                            .error(R.drawable.img_download_faild)
                            .into(iv_image_before);

                    layout_image_content.addView(view);
                }
            }

            // A status below 2 allows re-editing; any other value hides the button.
            if(data.getStatus() < 2){
                btn_reedit.setVisibility(View.VISIBLE);
            }else{
                btn_reedit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_reedit:
                // The editor receives the whole case as JSON together with its URL. finish()
                // removes this screen, so backing out of the editor skips it.
                String caseJson = new Gson().toJson(data, Case.class);

                Intent intent = new Intent();
                intent.setClass(CaseActivity.this, CaseEditActivity.class);
                intent.putExtra("showType", CaseEditActivity.TYPE_REEDIT);
                intent.putExtra("case",caseJson);
                intent.putExtra("caseUrl",caseUrl);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_location:
                // At least two stored values are needed. The pair goes to the converter in reverse
                // stored order, element 1 then element 0, and the converted array reaches the map
                // screen as "location".
                if(data != null && data.getLnglat() != null && data.getLnglat().size() >= 2){
                    double[] temp = new double[]{data.getLnglat().get(1), data.getLnglat().get(0)};

                    //gaode to baidu
                    temp = GPSUtil.gcj02_To_Bd09(temp[0], temp[1]);

                    Intent map = new Intent();
                    map.setClass(CaseActivity.this, BaiduMapActivity.class);
                    map.putExtra("location", temp);
                    map.putExtra("showType", BaiduMapActivity.TYPE_SHOW_LOCATION);
                    startActivity(map);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求问题详情并显示
     * @param caseUrl
     */
    private void getCaseDetail(String caseUrl){
        Observable<CaseRsp> observable =
                HttpRequest.getInstance().getCaseDetailByUrl(caseUrl);
        // The decorated observable's Subscription is stored in the field so onDestroy can cancel
        // it.
        subscription = ObservableDecorator.decorate(observable).subscribe(new Subscriber<CaseRsp>() {
            @Override
            public void onCompleted() {
                logger.e("完成");
            }

            @Override
            public void onError(Throwable e) {
                logger.e("异常" + e.getMessage());
                showToast("获取问题详情失败");
            }

            @Override
            public void onNext(CaseRsp rsp) {
                // Only code 200 stores and binds the case. Any other code shows "[code]:msg", for
                // example "[500]:" followed by the message, and leaves data unchanged.
                if(rsp.getCode() == 200){
                    data = rsp.getData();
                    bindDataToView();
                }else{
                    showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }
        });
    }

    /**
     * Adds one read-only row for a leaf norm id, and only if the store knows that id.
     * getNormIdsById supplies the chain of ids; each is replaced by its name when found, then
     * joined and trimmed as in the area text. The row's tag is the norm's value, and its delete
     * icon is hidden.
     */
    private void addNormView(String normId){
        Norm norm = DataController.getInstance().getNormById(normId);
        if(norm != null){
            View view = LayoutInflater.from(this).inflate(R.layout.layout_case_norm, null);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            TextView tv_norm = (TextView) view.findViewById(R.id.tv_norm);
            List<String> normIdList = DataController.getInstance().getNormIdsById(normId);
            StringBuffer normNames = new StringBuffer();
            for(String s:normIdList){
                Norm normItem = DataController.getInstance().getNormById(s);
                if(normItem != null){
                    s = normItem.getName();
                }
                normNames.append(s + " - ");
            }
            normNames.delete(normNames.length() - 3,normNames.length() - 1);
            tv_norm.setText(normNames.toString());
            view.setTag(norm.getValue());

            iv_delete.setVisibility(View.GONE);
            linear_norm_content.addView(view);
            int count = linear_norm_content.getChildCount();
            logger.e("指标个数：" + count);
        }
    }

    /**
     * Returns the index of the last non-null element, or -1 for a null or all-null array:
     * {"a","b",null} gives 1.
     */
    private int getLastIndex(String[] data){
        int result = -1;
        if(data != null){
            for(int i = data.length - 1; i >= 0; i--){
                if(data[i] != null){
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Formats the time through TimeUtil as month-day and time, with no year. A ParseException
     * leaves the empty string.
     */
    private String getBeijingDate(long time){
        String result = "";
        try {
            result = TimeUtil.longToString(time, "MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
