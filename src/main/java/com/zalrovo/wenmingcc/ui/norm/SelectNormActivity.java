/*
 * Lets the user walk down a tree of Norm entries one page at a time and returns the id of a chosen
 * leaf. Each page is a Fragment_Nrom placed in R.id.content and tagged with its index. Choosing a
 * Norm that has children detaches the current page and adds a new page for that Norm's value.
 * Choosing a leaf finishes with RESULT_OK and the Norm's value under "normId". fragmentIndex is
 * saved across recreation so the restored pages can be found again by tag.
 */
package com.zalrovo.wenmingcc.ui.norm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseActivity;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.entity.Norm;
import com.telsatix.lib.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 选择指标
 */
public class SelectNormActivity extends BaseActivity {

    private FragmentManager fm;
    private FragmentTransaction ft;
    RelativeLayout relative_next;
    TextView tv_title;
    /**
     * Holds the pages in order; a page's index in this list is also its fragment tag.
     */
    private ArrayList<BaseFragment> fragments;
    /**
     * Index of the page now shown; 0 is the first page.
     */
    int fragmentIndex = 0;

    /**
     * The last row clicked on the page shown; a new page starts with none. The next button acts
     * on it.
     */
    Norm selectNorm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        initial();
        initialFragment(savedInstanceState);
        initTitleView();
    }
    private void initial() {

    }
    /**
     * A recreated screen takes back the pages the fragment manager restored, by their index tags,
     * instead of adding a new first page over them.
     */
    private void initialFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            showFragment( null);
            return;
        }
        // getInt gives 0 when the key is missing.
        fragmentIndex = savedInstanceState.getInt("fragmentIndex");
        fragments = new ArrayList<BaseFragment>();
        // The loop includes fragmentIndex itself: with fragmentIndex 2 it looks up tags "0", "1"
        // and "2". findFragmentByTag returns null for a tag it cannot find.
        for (int i = 0; i <= fragmentIndex; i++) {
            fragments.add((BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(i)));
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentIndex", fragmentIndex);
    }
    private void showFragment( Norm norm) {
        fm = getSupportFragmentManager();
        // The custom animations apply to the add, attach and detach steps recorded after this call
        // in the same transaction.
        ft = fm.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        if (null == norm) {
            fragments = new ArrayList<BaseFragment>();
            // The first page gets no arguments, so it lists the entries for a null normId.
            fragments.add(new Fragment_Nrom());//第一页
            ft.add(R.id.content, fragments.get(fragmentIndex), String.valueOf(fragmentIndex));
        } else {
            // Detaching keeps the page in the fragment manager, with its state, while its view is
            // taken down.
            ft.detach(fragments.get(fragmentIndex));
            Bundle bundle = new Bundle();
            // The new page lists the entries whose parent is the chosen Norm's value.
            bundle.putString("normId", norm.getValue());
            BaseFragment f = new Fragment_Nrom();
            f.setArguments(bundle);

                fragmentIndex += 1;
                // The new page starts with no choice, so next asks for one instead of opening the
                // same page again.
                selectNorm = null;
                // Example: on page 0 with one page in the list, fragmentIndex becomes 1, and 1 >=
                // 1, so the new page is added under tag "1".
                if (fragmentIndex >= fragments.size()) {
                    fragments.add(f);
                    ft.add(R.id.content, fragments.get(fragmentIndex), String.valueOf(fragmentIndex));
                } else {
                    fragments.add(f);
                    ft.attach(fragments.get(fragmentIndex));
                }

        }
        ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
        // commit is carried out later on the main thread, not during this call.
        ft.commit();
    }
    private void initTitleView() {
        findViewById(R.id.iv_avator).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择指标");
        relative_next = (RelativeLayout) findViewById(R.id.relative_next);
        relative_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no choice, asks for one; a Norm with children opens its page; a leaf ends
                // the screen with its value.
                Norm norm = selectNorm;
                if (norm == null) {
                    ToastUtils.showToast(getBaseContext(), "请先选择指标");
                } else {
                    if (norm.getHasChildren())
                        showFragment(norm);
                    else {
                        Intent intent = new Intent();
                        // The caller gets the chosen value under the key "normId".
                        intent.putExtra("normId", norm.getValue());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }
    /**
     * Subscribed to "selectGarden" on the main thread and also called directly by each page's row
     * taps. A tap therefore acts at once: a Norm with children opens its page, and showFragment
     * then clears selectNorm again, while a leaf finishes the screen with its value as the result.
     */
    @Subscribe(tags = {@Tag("selectGarden" )}, thread = EventThread.MAIN_THREAD)
    public void onItemClick(int fragmentType, Norm norm){
        logger.e("收到了"+fragmentType);
        selectNorm = norm;
        if (norm.getHasChildren()) {
            showFragment(norm);
        } else {
            Intent intent = new Intent();
            intent.putExtra("normId", norm.getValue());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    private void switchtoBackFragment(){
        if (fragmentIndex >= 1){

        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }


}
