/*
 * Runs a step-by-step choice of a Norm: each level is a Fragment_Nrom placed in R.id.content and
 * tagged with its depth, starting at depth 0 with the list for a null normId. Picking an entry, by
 * row click or the Next button, either opens the entry's children as a new level or, for an entry
 * without children, returns its value as the normId extra with RESULT_OK and closes. fragmentIndex
 * is the current depth and the index into fragments; it is saved with the instance state so a
 * recreated screen can look its levels up again by tag.
 */
package com.zalrovo.shijingshan.ui.norm;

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
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.base.BaseActivity;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.shijingshan.entity.Norm;
import com.telsatix.lib.utils.ToastUtils;

import java.util.ArrayList;

public class SelectNormActivity extends BaseActivity {

    TextView tv_title;
    RelativeLayout relative_next;


    /**
     * Depth of the visible level; also its tag and its position in fragments.
     */
    int fragmentIndex = 0;
    private ArrayList<BaseFragment> fragments;
    private FragmentManager fm;
    private FragmentTransaction ft;

    /**
     * Latest pick, read by the Next button; cleared each time a new level opens.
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
     * A recreated screen takes back the levels the fragment manager restored, by their index tags,
     * instead of adding a new top level over them.
     */
    private void initialFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Fresh start: fragmentIndex is still 0, so the first level gets tag "0".
            showFragment(null);
            return;
        }
        fragmentIndex = savedInstanceState.getInt("fragmentIndex");
        fragments = new ArrayList<BaseFragment>();
        // Tags run from "0" up to the saved depth inclusive, e.g. depth 2 restores the three
        // fragments tagged "0", "1" and "2".
        for (int i = 0; i <= fragmentIndex; i++) {
            fragments.add((BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(i)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentIndex", fragmentIndex);
    }

    private void showFragment(Norm norm) {
        fm = getSupportFragmentManager();
        // A new transaction per call, since a committed one cannot be reused.
        ft = fm
                .beginTransaction()
                .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);

        if (norm == null) {
            fragments = new ArrayList<BaseFragment>();
            fragments.add(new Fragment_Nrom());
            ft.add(R.id.content,
                    fragments.get(fragmentIndex), String.valueOf(fragmentIndex));
        } else {
            // Detaching rather than removing keeps the parent level in the fragment manager under
            // its tag, which the restore path relies on.
            ft.detach(fragments.get(fragmentIndex));

            Bundle bundle = new Bundle();
            bundle.putString("normId", norm.getValue());
            BaseFragment f = new Fragment_Nrom();
            f.setArguments(bundle);

            fragmentIndex++;
            // The new level starts with no choice, so Next asks for one instead of opening the
            // same level again.
            selectNorm = null;
            // Example: at depth 0 with one stored fragment, fragmentIndex becomes 1, 1 >= 1 holds,
            // and the new level is added with tag "1".
            if (fragmentIndex >= fragments.size()) {
                fragments.add(f);
                ft.add(R.id.content,
                        fragments.get(fragmentIndex), String.valueOf(fragmentIndex));
            } else {
                fragments.add(f);
                ft.attach(fragments.get(fragmentIndex));
            }
        }

        ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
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
                Norm curNorm = selectNorm;
                // With no current pick, e.g. just after a new level opened, Next only shows a
                // hint.
                if (curNorm == null) {
                    ToastUtils.showToast(getBaseContext(), "请先选择指标");
                } else {
                    if (curNorm.getHasChildren()) {
                        showFragment(curNorm);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("normId", curNorm.getValue());
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                }
            }
        });
    }


    /**
     * Called directly by each Fragment_Nrom row click, and also registered on the "selectGarden"
     * bus tag on the main thread. It records the pick, then either opens its children through
     * showFragment, which clears the pick again, or finishes with its value as the result.
     */
    @Subscribe(
            tags = {
                    @Tag(value = "selectGarden")
            }, thread = EventThread.MAIN_THREAD)
    public void onItemClick(int fragmentType, Norm norm) {
        logger.e("收到了" + fragmentType);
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

    private void switchtoBackFragment() {
        if (fragmentIndex >= 1) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
