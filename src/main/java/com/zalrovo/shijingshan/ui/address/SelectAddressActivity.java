/*
 * Multi-level address picker. Each level is a Fragment_Address added to the content container and
 * tagged with its index. Picking an address that has children, either by a list click through
 * onItemClick or by the confirm button, opens a new level keyed by that address's value. Picking a
 * leaf finishes with its value as the "addressId" result. fragments, fragmentIndex and
 * selectAddress are shared between these paths, and fragmentIndex is saved so a recreated screen
 * can find its levels by tag.
 */
package com.zalrovo.shijingshan.ui.address;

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
import com.zalrovo.shijingshan.entity.Address;
import com.telsatix.lib.utils.ToastUtils;

import java.util.ArrayList;

public class SelectAddressActivity extends BaseActivity {

    RelativeLayout relative_next;

    TextView tv_title;

    private FragmentManager fm;
    /**
     * A fresh transaction is begun on every showFragment call.
     */
    private FragmentTransaction ft;
    /**
     * Entry i holds level i, the fragment tagged String.valueOf(i).
     */
    private ArrayList<BaseFragment> fragments;


    /**
     * The last clicked address, which the confirm button acts on. It is cleared whenever a new
     * level opens.
     */
    Address selectAddress;
    /**
     * Index of the visible level; 0 is the first level.
     */
    int fragmentIndex = 0;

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
     * 开启默认fragment，第一个页面，回退时也是该页面，不该添加
     * A recreated screen takes back the levels the fragment manager restored, by their index tags,
     * instead of adding a new first level over them.
     */
    private void initialFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            showFragment(null);
            return;
        }
        fragmentIndex = savedInstanceState.getInt("fragmentIndex");
        fragments = new ArrayList<>();
        // For example, a saved fragmentIndex of 2 looks up the tags "0", "1" and "2". An entry is
        // null if no fragment with that tag was restored.
        for (int i = 0; i <= fragmentIndex; i++) {
            fragments.add((BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(i)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentIndex", fragmentIndex);
    }

    /**
     *
     * @param address 上一级地址，为 null 时显示第一级；否则以其 id 显示下一级数据
     */
    private void showFragment(Address address){
        fm = getSupportFragmentManager();

        // Every level change uses the push-right enter and exit animations.
        ft = fm.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        if(address == null) {
            //第一次进来
            fragments = new ArrayList<>();
            fragments.add(new Fragment_Address());
            ft.add(R.id.content,fragments.get(fragmentIndex),String.valueOf(fragmentIndex));
        }else {
            // Detaching keeps the current level in the fragment manager, so it can be attached
            // again later.
            ft.detach(fragments.get(fragmentIndex));
            Bundle bundle = new Bundle();
            bundle.putString("addressId",address.getValue());
            BaseFragment f = new Fragment_Address();
            f.setArguments(bundle);

            fragmentIndex ++;
            // The new level starts with no choice, so confirm asks for one instead of opening the
            // same level again.
            selectAddress = null;

            // fragments holds levels 0 through fragmentIndex-1 at this point, so its size equals
            // fragmentIndex. For example, moving from level 0 to 1 finds size 1 >= 1, and the new
            // fragment is added under tag "1".
            if(fragmentIndex >= fragments.size()) {
                fragments.add(f);
                ft.add(R.id.content,fragments.get(fragmentIndex),String.valueOf(fragmentIndex));
            }else{
                fragments.add(f);
                ft.attach(fragments.get(fragmentIndex));
            }
        }

        // The transaction is committed immediately; the level switch is applied asynchronously by
        // the fragment manager.
        ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
        ft.commit();
    }

    private void initTitleView() {

        findViewById(R.id.iv_avator).setVisibility(View.GONE);
        ImageButton btn_back = ((ImageButton)findViewById(R.id.btn_back));
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择片区");
        relative_next = (RelativeLayout) findViewById(R.id.relative_next);
        // The confirm button acts on selectAddress the same way a list click does: an address with
        // children opens the next level, and a leaf finishes with its value.
        relative_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address address = selectAddress;
                // This also shows right after a new level opens, because showFragment has cleared
                // the selection.
                if(address == null)ToastUtils.showToast(getBaseContext(),"请先选择社区");
                else {
                    if(address.getHasChildren()){
                        showFragment(address);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("addressId",address.getValue());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }
        });

    }


    /**
     * Declared as an RxBus subscriber for "selectGarden", and also called directly by
     * Fragment_Address for each row click.
     */
    @Subscribe(tags = @Tag("selectGarden"),thread = EventThread.MAIN_THREAD)
    public void onItemClick(int fragmentType,Address address) {
        logger.e("收到了" + fragmentType);
        // The selection is recorded before branching. For an address with children, showFragment
        // clears it again for the new level.
        selectAddress = address;
        if(address.getHasChildren()) {
            showFragment(address);
        }else {
            //做出结束判断，这是最后一级了
            Intent intent = new Intent();
            // A leaf ends the picker, returning its value under "addressId" with RESULT_OK.
            intent.putExtra("addressId",address.getValue());
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private void switchtoBackFragment() {
        if(fragmentIndex >= 1) {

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
