/*
 * Shows one task in three swipeable pages (task details at 0, task images at 1, case list at 2),
 * with three title buttons and a sliding cursor image beneath them. The task id from the launching
 * Intent reaches each page as a fragment argument through the pager adapter. A button tap only
 * sets the pager's current item. Selecting a page by tap or swipe runs onPageSelected, which
 * highlights the matching button and slides the cursor from the previous page's position.
 */
package com.zalrovo.shijingshan.ui.task;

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

import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.base.BaseActivity;

public class TaskActivity extends BaseActivity {
    Button btn_taskdetail,btn_caselist,btn_casesort;
    private ImageView cursor;
    private int bmpWidth, offset = 0;
    private ViewPager mPager;
    private int currIndex = 0;
    int taskId = 0;
    FragmentFactory fragmentFactory = new FragmentFactory();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // A missing extra gives task id 0, which is still passed on to every page.
        taskId = getIntent().getIntExtra("taskId",0);
        initTitle();
        // Order matters: InitCursorView sets bmpWidth and offset, which MyOnPageChangeListener
        // reads in its field initialisers when InitViewPager creates it. Swapping these calls
        // would leave every cursor position at 0. InitViewPager also needs the buttons from
        // initTitle for switchButton.
        InitCursorView();
        InitViewPager();
    }


    private void initTitle() {
        btn_taskdetail = (Button) findViewById(R.id.btn_taskdetail);
        btn_caselist = (Button) findViewById(R.id.btn_caselist);
        btn_casesort = (Button) findViewById(R.id.btn_casesort);

        // One listener serves all three buttons and only moves the pager; the button highlight and
        // cursor move then follow from onPageSelected.
        View.OnClickListener titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.e("点击了按键" + v.getId());
                switch (v.getId()) {
                    // Button-to-page mapping: case list is page 2, case sort is page 1 and task
                    // detail is page 0, matching the positions FragmentFactory builds.
                    case R.id.btn_caselist:
                        mPager.setCurrentItem(2);
                        break;
                    case R.id.btn_casesort:
                        mPager.setCurrentItem(1);
                        break;
                    case R.id.btn_taskdetail:
                        mPager.setCurrentItem(0);
                        break;
                }
            }
        };

        btn_taskdetail.setOnClickListener(titleListener);
        btn_caselist.setOnClickListener(titleListener);
        btn_casesort.setOnClickListener(titleListener);
    }


    /**
     * 初始化图片位移动画
     */
    private void InitCursorView() {
        cursor = (ImageView)findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        ViewGroup.LayoutParams lp = cursor.getLayoutParams();
        // The cursor is one ninth of the screen wide and each page slot is one third, so on a
        // 1080-pixel screen bmpWidth is 120 and offset is 360.
        lp.width = screenW / 9;
        bmpWidth = lp.width;
        cursor.setLayoutParams(lp);
        offset = screenW / 3;
        Matrix matrix = new Matrix();
        matrix.setTranslate(bmpWidth, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
        // The opening animation moves the cursor by bmpWidth and fill-after keeps it there, the
        // same x offset onPageSelected uses as the page 0 position.
        Animation animation = new TranslateAnimation(0, bmpWidth, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }


    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.addOnPageChangeListener(new TaskActivity.MyOnPageChangeListener());
        mPager.setCurrentItem(0);
        logger.e("调用初始化viewpager");
        // The first button is highlighted directly here rather than through onPageSelected.
        switchButton(R.id.btn_taskdetail);
        mPager.setAdapter(new MyLoadingPageAdapter(getSupportFragmentManager()));
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Cursor x offsets for pages 1 and 2 are one or two slot widths plus bmpWidth. On a
         * 1080-pixel screen page 0 sits at 120, page 1 at 480 and page 2 at 840, each centring the
         * 120-pixel cursor in its 360-pixel third. They are computed once, when the listener is
         * constructed.
         */
        int one = offset + bmpWidth;
        int two = offset * 2  + bmpWidth;
        int three = offset * 3 + bmpWidth;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            // Each case takes the start point from the previous page in currIndex and the end
            // point from the new page; going from page 0 to 2 animates 120 to 840 on a 1080-pixel
            // screen. If no branch matches, animation stays null and the cursor does not move.
            switch (position) {
                case 0:
                    switchButton(R.id.btn_taskdetail);
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, bmpWidth, 0, 0);
                    }
                    if (currIndex == 2) {
                        animation = new TranslateAnimation(two, bmpWidth, 0, 0);
                    }
                    break;
                case 1:
                    switchButton(R.id.btn_casesort);
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(bmpWidth, one, 0,
                                0);
                    }
                    if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                case 2:
                    switchButton(R.id.btn_caselist);
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(bmpWidth, two, 0,
                                0);
                    }
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
            }
            // This is updated before the animation starts, so the next selection animates from
            // this page.
            currIndex = position;
            if (animation != null) {
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                cursor.startAnimation(animation);
            }
        }
    }


    private class MyLoadingPageAdapter extends FragmentPagerAdapter {

        public MyLoadingPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            logger.e("当前选中页卡："+position);
            // Pages come from this screen's own factory, so another task screen gets its own
            // fragments. Each page reads taskId from these arguments in its onCreate.
            Fragment fragment  = fragmentFactory.getFragment(position);
            Bundle bundle = new Bundle();
            bundle.putInt("taskId",TaskActivity.this.taskId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The three buttons and the factory's position branches (0, 1, anything else) cover
            // exactly these three pages.
            return 3;
        }
    }

    /**
     * Shows the button for the given id in white and the other two in alpha_80_white; an unknown
     * id changes nothing.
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
            default:
                break;
        }
    }


}
