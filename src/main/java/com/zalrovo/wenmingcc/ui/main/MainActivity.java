/*
 * Hosts the main screen inside a FlowingDrawer, with PersonalFragment in the menu container and
 * MainFragment in the content area. On creation it checks two DataController flags and, for each
 * flag that is set, fetches a tree list from the server. Each tree list is saved on a worker
 * thread, and its flag is cleared only after the save returns. A failed request or a non-200 code
 * sets syncFailed, which MainFragment reads while it polls those flags. A back press closes an
 * open drawer; otherwise it needs a second press within 2 seconds to send the task to the
 * background.
 */
package com.zalrovo.wenmingcc.ui.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseActivity;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.common.utils.ToastUtils;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.common.utils.http.ObservableDecorator;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.response.AddressRsp;
import com.zalrovo.wenmingcc.entity.response.AddressTree;
import com.zalrovo.wenmingcc.ui.personalcenter.PersonalFragment;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;

/**
 * 主功能界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private BaseFragment personalFragment, mainFragment;
    private FragmentManager fm;
    private FragmentTransaction ft;

    private FlowingDrawer mDrawer;

    /** Set when the address or norm sync fails; MainFragment then stops waiting for the syncs. */
    boolean syncFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmain);

        mDrawer = (FlowingDrawer) findViewById(R.id.drawerlayout);
        mDrawer.setTouchMode(1);

        ////  初始化Fragment
        initFragement();

        /**
         * 更新本地地址库
         */
        if (DataController.getInstance().getNeedUpdateAddress()) {

            // Only the address sync warns the user. The norm sync below runs without a message,
            // and the two requests start independently and may finish in either order.
            ToastUtils.showToast(MainActivity.this, "需要与服务器同步地址库，请耐心等待", Toast.LENGTH_LONG);

            updateAddressList();
        }
        if (DataController.getInstance().getNeedUpdateNorm()) {
            updateNormList();
        }


    }

    /**
     * 打开/关闭左侧menu
     */
    public void toggleMenu() {
        // The avatar click in MainFragment reaches the drawer through this method.
        mDrawer.toggleMenu();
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
     * Existing fragments are looked up by container id first. When the activity is recreated and
     * the FragmentManager has restored them, no second copy is stacked on top; a new one is added
     * only when the lookup returns null.
     */
    private void initFragement() {
        fm = getSupportFragmentManager();
        //// 初始化PersonalFragment
        personalFragment = (BaseFragment) fm.findFragmentById(R.id.id_container_menu);
        if (personalFragment == null) {
            personalFragment = new PersonalFragment();
            fm.beginTransaction().add(R.id.id_container_menu, personalFragment).commit();
        }

        //// 初始化mainFragment
        mainFragment = (BaseFragment) fm.findFragmentById(R.id.layout_content);
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            fm.beginTransaction().add(R.id.layout_content, mainFragment).commit();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * The first back press sets this flag, and a Timer thread clears it 2000 ms later. It is
     * volatile because the reset is written from the timer's thread while the UI thread reads it.
     */
    volatile boolean canLogout = false;

    @Override
    public void onBackPressed() {
        // An open menu takes the press without arming the exit window.
        if (mDrawer.isMenuVisible()) {
            mDrawer.closeMenu();
            return;
        }
        // The hint is shown on every press that reaches this point, including the second one.
        showToast("2秒内再次点击返回将退出");

        // moveTaskToBack keeps the activity alive in the background instead of finishing it.
        if (canLogout) {
            moveTaskToBack(true);

        } else {
            canLogout = true;
            //// 2秒钟后 canLogout=false
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    canLogout = false;
                }
            };
            timer.schedule(task, 2 * 1000);
        }
    }


    /**
     * On a stream error or a non-200 code, syncFailed is set and the update flag stays set, so the
     * next onCreate tries again. With code 200, the flag is cleared only after saveAddressToSql
     * returns on the worker thread, and that moment is what MainFragment's polling waits for.
     */
    private void updateAddressList() {
        Observable<AddressRsp> observable = HttpRequest.getInstance().getAddressList();
        ObservableDecorator.decorate(observable).subscribe(new Subscriber<AddressRsp>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                logger.e("异常" + e.getMessage());
                syncFailed = true;

                showToast("获取地址数据列表失败");
            }

            @Override
            public void onNext(final AddressRsp rsp) {
                if (rsp.getCode() == 200) {
           /*
              使用thread保存到数据库,否则会引起界面阻塞卡顿
            */
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            List<AddressTree> treeList = rsp.getData();

                            DataController.getInstance().saveAddressToSql("0", treeList);
                            logger.e("成功" + rsp.toString());
                            // Clearing the flag after the save means MainFragment cannot see it
                            // cleared before the rows are written.
                            DataController.getInstance().setNoNeedUpdateAddress();

                        }
                    };
                    thread.start();


                } else {
                    syncFailed = true;
                    showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }

        });
    }


    /**
     * Follows the same flow as updateAddressList, but uses getNormList and saveNormToSql. The
     * response still arrives as AddressRsp holding AddressTree items. A failure here sets the same
     * syncFailed field, so either failure stops MainFragment's wait.
     */
    private void updateNormList() {
        Observable<AddressRsp> observable = HttpRequest.getInstance().getNormList();
        ObservableDecorator.decorate(observable).subscribe(new Subscriber<AddressRsp>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                logger.e("异常" + e.getMessage());
                syncFailed = true;

                showToast("获取指标列表失败");
            }

            @Override
            public void onNext(final AddressRsp rsp) {

                if (rsp.getCode() == 200) {
           /*
                使用thread保存到数据库,否则会引起界面阻塞卡顿
            */
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            List<AddressTree> treeList = rsp.getData();
                            DataController.getInstance().saveNormToSql("0", treeList);
                            logger.e("成功" + rsp.toString());
                            DataController.getInstance().setNoNeedUpdateNorm();
                        }
                    };
                    thread.start();

                } else {
                    syncFailed = true;
                    showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }

        });
    }

}
