/*
 * Hosts a three-page ViewPager for one task and passes the task id from the launching intent to
 * every page as a "taskId" argument. The title buttons jump to a page. Every page change, by swipe
 * or by click, goes through MyOnPageChangeListener, which recolors the buttons and slides the
 * cursor image. onCreate must run initTitle and InitCursorView before InitViewPager, because the
 * listener reads the buttons and the cursor sizes. The pages are 0 task details, 1 task images and
 * 2 case list.
 */
package com.zalrovo.wenmingcc.ui.task;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseActivity;

public class TaskActivity extends BaseActivity {
    Button btn_taskdetail;
    Button btn_caselist;
    Button btn_casesort;

    private ImageView cursor;//动画图片
    private int offset = 0;//动画图片偏移量
    private int bmpWidth;//动画图片宽度
    private int currIndex = 0;//当前页卡编号

    private android.support.v4.view.ViewPager mPager;//页卡内容
    int taskId = 0;
    FragmentFactory fragmentFactory = new FragmentFactory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // A missing extra gives 0, and that 0 is then handed to every page as its task id.
        taskId = getIntent().getIntExtra("taskId", 0);
        initTitle();
        InitCursorView();
        InitViewPager();
    }

    /**
     * 初始化标题，为标题设置点击监听
     */
    private void initTitle() {
        btn_taskdetail = (Button) findViewById(R.id.btn_taskdetail);
        btn_caselist = (Button) findViewById(R.id.btn_caselist);
        btn_casesort = (Button) findViewById(R.id.btn_casesort);

        // One listener serves all three buttons: btn_casesort opens page 1 (images) and
        // btn_caselist opens page 2. Changing the page fires onPageSelected, which does the
        // recoloring and the cursor move.
        View.OnClickListener titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.e("点击了按键" + v.getId());
                switch (v.getId()) {
                    case R.id.btn_taskdetail:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.btn_caselist:
                        mPager.setCurrentItem(2);
                        break;
                    case R.id.btn_casesort:
                        mPager.setCurrentItem(1);
                        break;
                }

            }
        };

        btn_taskdetail.setOnClickListener(titleListener);
        btn_caselist.setOnClickListener(titleListener);
        btn_casesort.setOnClickListener(titleListener);
    }


    /**
     * 初始化动画
     */
    private void InitCursorView() {
        cursor = (ImageView) findViewById(R.id.cursor);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        ViewGroup.LayoutParams lp = cursor.getLayoutParams();
        // The cursor is a ninth of the screen wide and each page slot is a third, so a 1080-pixel
        // screen gives bmpWidth 120 and offset 360.
        lp.width = screenW / 9;
        bmpWidth = lp.width;
        cursor.setLayoutParams(lp);

        offset = screenW / 3;

        Matrix matrix = new Matrix();
        matrix.setTranslate(bmpWidth, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
        // Slides from 0 to bmpWidth and, with fill-after, stays there. That makes bmpWidth the
        // resting x for page 0, which the page-0 animations in onPageSelected start from or return
        // to.
        TranslateAnimation animation = new TranslateAnimation(0, bmpWidth, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }


    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.viewpager);

        // The listener's one and two are fixed when it is built here, so InitCursorView must
        // already have set offset and bmpWidth.
        mPager.addOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setCurrentItem(0);
        logger.e("调用初始化viewpager");
        // Page 0 is highlighted by hand because the listener only reacts to later page changes.
        switchButton(R.id.btn_taskdetail);

        mPager.setAdapter(new MyLoadingPageAdapter(getSupportFragmentManager()));


    }

    /**
     * Whitens the button for the given id and dims the other two; any other id changes nothing.
     */
    private void switchButton(int id) {

        switch (id) {
            case R.id.btn_taskdetail:
                btn_taskdetail.setTextColor(getResources().getColor(R.color.white));
                btn_caselist.setTextColor(getResources().getColor(R.color.alpha_80_white));
                btn_casesort.setTextColor(getResources().getColor(R.color.alpha_80_white));
                break;
            case R.id.btn_caselist:
                btn_caselist.setTextColor(getResources().getColor(R.color.white));
                btn_taskdetail.setTextColor(getResources().getColor(R.color.alpha_80_white));
                btn_casesort.setTextColor(getResources().getColor(R.color.alpha_80_white));
                break;
            case R.id.btn_casesort:
                btn_casesort.setTextColor(getResources().getColor(R.color.white));
                btn_taskdetail.setTextColor(getResources().getColor(R.color.alpha_80_white));
                btn_caselist.setTextColor(getResources().getColor(R.color.alpha_80_white));
                break;
        }
    }


    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
        /**
         * With the 1080-pixel example, one is 480 and two is 840. These are the cursor x for pages
         * 1 and 2, one slot apart beyond page 0 at 120.
         */
        int one = offset + bmpWidth;//页卡1 -> 页卡2 偏移量
        int two = offset * 2 + bmpWidth;//页卡1 -> 页卡3 偏移量
        int three = offset * 3 + bmpWidth;//页卡1 -> 页卡4 偏移量

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stays null when the selected page equals currIndex, so no animation runs in that
            // case.
            Animation animation = null;
            //切换激活状态下的按钮
            switch (position) {
                case 0:
                    switchButton(R.id.btn_taskdetail); //选中任务详情
                    if (currIndex == 1) {
                        // Each animation starts at the old page's resting x and ends at the new
                        // one's; for example, page 2 to page 0 runs from 840 back to 120.
                        animation = new TranslateAnimation(one, bmpWidth, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, bmpWidth, 0, 0);
                    }
                    break;
                case 1:
                    switchButton(R.id.btn_casesort);
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(bmpWidth, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                case 2:
                    switchButton(R.id.btn_caselist);
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(bmpWidth, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
            }
            // Updated only after the switch, because the cases read it as the page being left.
            currIndex = position;
            if (animation != null) {
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                cursor.startAnimation(animation);
            }
        }
    }


    /**
     * 定义适配器
     */
    private class MyLoadingPageAdapter extends FragmentPagerAdapter {

        public MyLoadingPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            logger.e("当前选中页卡：" + position);
            // The fragment comes from this screen's own FragmentFactory, so another task screen
            // gets its own pages. The taskId argument is read in each page's onCreate.
            Fragment fragment=  fragmentFactory.getFragment(position);
            Bundle bundle=new Bundle();
            bundle.putInt("taskId",taskId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Matches the factory's indices 0, 1 and 2; the factory maps any other index to the
            // case list.
            return 3;
        }
    }

}
