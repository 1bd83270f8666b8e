/*
 * Lets the user drill down through address levels and returns the chosen leaf as "addressId". Each
 * level is a Fragment_Address held in fragments and tagged with its index. showFragment(null) adds
 * the root; showFragment(address) detaches the current level and shows the children of address. A
 * tapped item arrives in onItemClick: an item with children opens the next level, and one without
 * children sets RESULT_OK and finishes. fragmentIndex is saved with the instance state so that a
 * recreated screen can find its levels by tag.
 */
package com.zalrovo.wenmingcc.ui.address;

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
import com.zalrovo.wenmingcc.entity.Address;
import com.telsatix.lib.utils.ToastUtils;

import java.util.ArrayList;

public class SelectAddressActivity extends BaseActivity  {


    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Levels by depth: index 0 is the root list, and fragmentIndex is the one on screen.
     */
    private ArrayList<BaseFragment> fragments;

    RelativeLayout relative_next;
    TextView tv_title;

    int fragmentIndex = 0;
    /**
     * The last tapped item, which the confirm button acts on.
     */
    Address selectAddress;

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
     * instead of adding a new first level over them.
     */
    private void initialFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            showFragment(null);
            return;
        }
        fragmentIndex = savedInstanceState.getInt("fragmentIndex");
        fragments = new ArrayList<>();
        // For example, a saved fragmentIndex of 2 looks up the tags "0", "1" and "2".
        for (int i = 0; i <= fragmentIndex; i++) {
            fragments.add((BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(i)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the depth is saved; the fragments themselves come back through the fragment
        // manager.
        outState.putInt("fragmentIndex", fragmentIndex);
    }

    private void showFragment(Address address) {

        fm = getSupportFragmentManager();
        ft = fm.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        if(address==null){
            fragments = new ArrayList<>();
            fragments.add(new Fragment_Address());
            // On a fresh start fragmentIndex is 0, so the root level takes index 0 and the tag
            // "0".
            ft.add(R.id.content, fragments.get(fragmentIndex), String.valueOf(fragmentIndex));
        }else{
            // Detaching removes the current level's view but keeps the fragment in the manager
            // under its tag.
            ft.detach(fragments.get(fragmentIndex));

            Bundle bundle = new Bundle();
            bundle.putString("addressId",address.getValue());
            BaseFragment f = new Fragment_Address();
            f.setArguments(bundle);
            fragmentIndex++;
            // The new level starts with no choice, so confirm asks for one instead of opening the
            // same level again.
            selectAddress = null;

            // For example, going down from the root with one level held, fragmentIndex becomes 1
            // and the size is 1, so f is appended and added with the tag "1".
            if(fragmentIndex>= fragments.size()){
                fragments.add(f);
                ft.add(R.id.content, fragments.get(fragmentIndex), String.valueOf(fragmentIndex));
            }else{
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
        tv_title.setText("选择片区");
        relative_next = (RelativeLayout) findViewById(R.id.relative_next);
        relative_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Address address = selectAddress;
                // Shows a toast when nothing is chosen, which is also the case right after a
                // deeper level opens, because showFragment clears selectAddress.
                if(address == null){
                    ToastUtils.showToast(getBaseContext(),"请先选择社区");
                }else{
                    // Same rule as onItemClick: an item with children opens its level, and a leaf
                    // is returned.
                    if(address.getHasChildren()){
                        showFragment(address);
                    }else{
                        Intent intent = new Intent();
                        // The leaf's value is returned under the same "addressId" key that the
                        // fragments use for their argument.
                        intent.putExtra("addressId",address.getValue());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Called directly from Fragment_Address's click listener and also annotated as a
     * "selectGarden" RxBus subscriber; fragmentType is only logged.
     */
    @Subscribe(tags = {@Tag("selectGarden")}, thread = EventThread.MAIN_THREAD)
    public void onItemClick(int fragmentType,Address address) {


        logger.e("收到了"+fragmentType);
        selectAddress = address;
        // selectAddress is set first and then cleared again by showFragment when the item has
        // children.
        if(address.getHasChildren()){
            showFragment(address);
        }else{
            Intent intent = new Intent();
            intent.putExtra("addressId",address.getValue());
            setResult(RESULT_OK,intent);
            finish();
        }


    }

    private void switchtoBackFragment(){
        if(fragmentIndex>=1){

        }
    }


}
