/*
 * Shows the details of one case, fetched from the URL passed in the intent extra "caseUrl".
 * onCreate sets up the title bar and looks up every view, then starts the request. A response with
 * code 200 is stored in data, and bindDataToView fills the text fields, resolves area and norm ids
 * to names through DataController, and inflates one Glide-loaded thumbnail per image. The stored
 * case then drives onClick: the re-edit button hands it as JSON to CaseEditActivity, and the
 * location icon opens BaiduMapActivity on its converted coordinates. The request's Subscription is
 * kept so onDestroy can cancel it.
 */
package com.zalrovo.shijingshan.ui.casedetail;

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
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.base.BaseActivity;
import com.zalrovo.wenmingcc.common.base.NameConfig;
import com.zalrovo.shijingshan.common.utils.baidumap.GPSUtil;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.common.utils.http.ObservableDecorator;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.Address;
import com.zalrovo.shijingshan.entity.Norm;
import com.zalrovo.shijingshan.entity.response.Case;
import com.zalrovo.shijingshan.entity.response.CaseRsp;
import com.zalrovo.shijingshan.ui.BaiduMapActivity;
import com.telsatix.lib.utils.TimeUtil;

import java.text.ParseException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class CaseActivity extends BaseActivity implements View.OnClickListener {
    int showType = TYPE_ONLY_SHOW;
    public static final int TYPE_ONLY_SHOW = 0;

    String caseUrl = null;
    /**
     * Case from the last response with code 200; it stays null until then, which is why
     * bindDataToView and the location click both check it first.
     */
    Case data = null;
    Subscription subscription;

    TextView tv_case_status;
    TextView tv_case_code;
    TextView tv_case_submit_time;
    TextView tv_case_address;
    LinearLayout linear_norm_content;
    TextView tv_case_area;
    TextView tv_describe;
    TextView tv_case_location;
    TextView tv_creator_name;
    ImageView iv_location;
    TextView tv_regulator;
    TextView tv_responsibler;
    LinearLayout layout_image_content;
    Button btn_reedit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case);

        // Both extras come from the launcher; CaseListFragment passes the row's case URL and
        // TYPE_ONLY_SHOW.
        caseUrl = getIntent().getStringExtra("caseUrl");
        showType = getIntent().getIntExtra("showType", TYPE_ONLY_SHOW);
        // The views must be looked up before initData starts the request, because the success
        // callback writes straight into these fields.
        inittitle();
        initView();
        initData();
    }

    private void inittitle(){
        TextView tv;
        RelativeLayout relative_next;
        View iv_avator = findViewById(R.id.iv_avator);
        iv_avator.setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(titleListener);

        tv = (TextView) findViewById(R.id.tv_title);
        tv.setText("案件详情");

        relative_next = (RelativeLayout)findViewById(R.id.relative_next);

        //先屏蔽掉保存按钮
        relative_next.setVisibility(View.GONE);

    }
    /**
     * Only the back button is registered with this listener; any other id falls through to the
     * default case and does nothing.
     */
    View.OnClickListener titleListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_back:{
                    onBackPressed();
                    break;
                }
                default:
                    break;
            }
        }
    };
    private void initView() {
        tv_case_status = (TextView) findViewById(R.id.tv_case_status);
        tv_case_code = (TextView) findViewById(R.id.tv_case_code);
        tv_case_submit_time = (TextView) findViewById(R.id.tv_case_submit_time);
        tv_case_address = (TextView) findViewById(R.id.tv_case_address);
        linear_norm_content = (LinearLayout) findViewById(R.id.linear_norm_content);
        tv_case_area = (TextView) findViewById(R.id.tv_case_area);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        tv_case_location = (TextView) findViewById(R.id.tv_case_location);
        tv_creator_name = (TextView) findViewById(R.id.tv_creator_name);
        tv_regulator = (TextView)findViewById(R.id.tv_regulator);
        tv_responsibler = (TextView)findViewById(R.id.tv_responsibler);
        iv_location = (ImageView)findViewById(R.id.iv_location);
        // The location icon and the re-edit button share this activity's onClick, which tells them
        // apart by view id.
        iv_location.setOnClickListener(CaseActivity.this);
        layout_image_content = (LinearLayout)findViewById(R.id.layout_image_content);
        btn_reedit = (Button)findViewById(R.id.btn_reedit);
        btn_reedit.setOnClickListener(this::onClick);
    }

    private void initData() {
        getCaseDetail(caseUrl);
    }

    @Override
    protected void onDestroy() {
        // A request still pending must not bind views on the destroyed screen.
        subscription.unsubscribe();
        super.onDestroy();
    }

    private void bindDataToView(){
        // Reached only from the success path of the request; with no case stored nothing on screen
        // changes.
        if(data != null){
            tv_case_status.setText(NameConfig.getCaseStatus(data.getStatus()));
            tv_case_code.setText(data.getId()+"");
            tv_case_submit_time.setText(getBeijingDate(data.getInspected_at()));
            tv_case_area.setText(data.getArea_text());
            if(data.getArea_ids()!=null && data.getArea_ids().size()>0){
                StringBuffer area = new StringBuffer();
                // Each area id is replaced by its address name when DataController knows it; an
                // unknown id is shown as the raw id.
                for(String s:data.getArea_ids()){
                    //处理成文字
                    Address address =  DataController.getInstance().getAddressById(s);
                    if(address!=null){
                        s=address.getName();
                    }
                    area.append(s+" - ");
                }
                // Removes the characters from length-3 up to, but not including, length-1, i.e. "
                // -"; for example "A - B - " becomes "A - B ".
                area.delete(area.length()-3,area.length()-1);
                tv_case_address.setText(area.toString());
            }
            // Each entry of standard_ids is a path of norm ids, and only its last non-null id is
            // passed on; addNormView expands that id back into a full named path.
            if(data.getStandard_ids()!=null && data.getStandard_ids().length > 0){
                for(String [] normIterm : data.getStandard_ids()){
                    if(normIterm!=null && normIterm.length>0){
                        int index = getLastIndex(normIterm);
                        if(index>=0){
                            addNormView(normIterm[index]);
                        }
                    }
                }
            }


            tv_describe.setText(data.getDescribe());
            tv_case_location.setText(data.getAddress());
            // Creator name and mobile number are joined with full-width parentheses, e.g.
            // "Name（mobile）".
            tv_creator_name.setText(data.getCreator().getName()+"（"+data.getCreator().getMobile()+"）");
            if(data.getRegulator()!=null){
                tv_regulator.setText(data.getRegulator());
            }
            if(data.getResponsibler() != null){
                tv_responsibler.setText(data.getResponsibler());
            }
            List<String> images = data.getImages();
            if(images!=null && images.size()>0){

                // One LayoutParams object is shared by every image view; each pass gives it the
                // same size, half the display width wide and two fifths of it high, so 1080 px
                // gives 540 by 432.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                for(String imageUrl:images){
                    View view = LayoutInflater.from(CaseActivity.this).inflate(R.layout.layout_case_imageitem,null);
                    ImageView iv_image_before =(ImageView)view.findViewById(R.id.iv_image_before);
                    Display display = getWindowManager().getDefaultDisplay();
                    int displayWidth = display.getWidth();
                    lp.width = displayWidth * 1/2;
                    lp.height = displayWidth * 2/5;
                    iv_image_before.setLayoutParams(lp);
                    // Image paths are relative and are appended to the case's oss_url; Glide shows
                    // a placeholder while loading and a fallback drawable if the load fails.
                    Glide.with(CaseActivity.this)
                            .load(data.getOss_url()+imageUrl)
                            .placeholder(R.drawable.img_download_ing)
                            .error(R.drawable.img_download_faild)
                            .into(iv_image_before);
                    layout_image_content.addView(view);
                }
            }
            // Re-editing is offered only while the case status is below 2.
            if(data.getStatus()<2){
                //判断是否要显示编辑按钮
                btn_reedit.setVisibility(View.VISIBLE);
            }else {
                //判断是否要显示编辑按钮
                btn_reedit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_reedit:{
                //重新编辑
                Gson gson = new Gson();
                // The whole case is passed to the editor as JSON, along with the URL it was loaded
                // from.
                String caseJson = gson.toJson(data,Case.class);
                Intent intent = new Intent();
                intent.setClass(CaseActivity.this,CaseEditActivity.class);
                intent.putExtra("showType",CaseEditActivity.TYPE_REEDIT);
                intent.putExtra("case",caseJson);
                intent.putExtra("caseUrl",caseUrl);
                startActivity(intent);
                // finish() removes this detail screen, so backing out of the editor does not
                // return to it.
                finish();
                break;
            }
            case R.id.iv_location:{
                //查看位置
                if(data==null || data.getLnglat()==null || data.getLnglat().size()<2){
                    return;
                }
                //经纬度顺序对调后转换为百度坐标
                double []temp = {data.getLnglat().get(1),data.getLnglat().get(0)};
                temp = GPSUtil.gcj02_To_Bd09(temp[0],temp[1]);
                Intent intent = new Intent();
                intent.setClass(this, BaiduMapActivity.class);
                // The converted double array is passed as the "location" extra together with the
                // show-location mode.
                intent.putExtra("location",temp);
                intent.putExtra("showType",BaiduMapActivity.TYPE_SHOW_LOCATION);
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * 获取案件详情
     *
     * @param caseUrl
     */
    private void getCaseDetail(String caseUrl) {
        // The request goes through ObservableDecorator before subscribing; the returned
        // Subscription is stored so onDestroy can cancel it.
        Observable<CaseRsp> observable = HttpRequest.getInstance().getCaseDetailByUrl(caseUrl);
        subscription = ObservableDecorator.decorate(observable)
                .subscribe(new Subscriber<CaseRsp>() {
                    @Override
                    public void onCompleted() {
                        logger.e("完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast is shown; the views keep their layout defaults.
                        logger.e("异常" + e.getMessage());
                        showToast("获取案件详情失败");
                    }

                    @Override
                    public void onNext(CaseRsp rsp) {
                        // The code checked here is the one inside the response body, separate from
                        // the HTTP status; any other value shows the server's code and message.
                        if (rsp.getCode() == 200) {
                            //code = 200 成功
                            data = rsp.getData();
                            bindDataToView();
                        } else {
                            //code != 200 错误
                            showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                        }
                    }
                });
    }
    /**
     * Adds one read-only row for a norm; ids that DataController cannot resolve are skipped
     * entirely.
     */
    private void addNormView(String normId){
        Norm norm = DataController.getInstance().getNormById(normId);
        if(norm!=null){
            View view = LayoutInflater.from(CaseActivity.this).inflate(R.layout.layout_case_norm,null);
            ImageView iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
            TextView tv_norm = (TextView)view.findViewById(R.id.tv_norm);
            // The norm id expands to the list of ids on its path, and each one is shown by name
            // when known, otherwise as the raw id.
            List<String> normIdList = DataController.getInstance().getNormIdsById(normId);
            StringBuffer normNames = new StringBuffer();
            for(String s:normIdList){
                //处理成文字
                Norm normItem =  DataController.getInstance().getNormById(s);
                if(normItem!=null){
                    s=normItem.getName();
                }
                normNames.append(s+" - ");
            }
            // Same trimming as the area text: the last " -" is removed before the text is set.
            normNames.delete(normNames.length()-3,normNames.length()-1);
            tv_norm.setText(normNames.toString());

            // The row is tagged with the norm's value, and its delete icon stays hidden because
            // this screen only displays.
            view.setTag(norm.getValue());
            iv_delete.setVisibility(View.GONE);
            linear_norm_content.addView(view);
            int count = linear_norm_content.getChildCount();
            logger.e("指标个数："+count);
        }

    }




    /**
     * 获取指标中最后一个非空id的下标
     * @param data
     * @return 下标，没有时返回-1
     */
    private int getLastIndex(String[] data){
        // Scans from the end and stops at the first non-null id, so {"a","b",null} gives 1, and an
        // array of only nulls, or a null array, gives -1.
        int result = -1;
        if(data!=null){
            for(int i=data.length-1;i>=0;i--){
                if(data[i]!=null){
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @param time 时间戳
     * @return 返回北京时间
     */
    private String getBeijingDate(long time) {
        // Formats month, day and time without a year; if TimeUtil throws ParseException the empty
        // string is returned.
        String bj_date = "";
        try {
            bj_date = TimeUtil.longToString(time, "MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bj_date;
    }

}
