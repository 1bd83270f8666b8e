/*
 * Hosts a FlowingDrawer whose menu container holds PersonalFragment and whose content container
 * holds MainFragment. On creation it checks the DataController flags and starts the address sync
 * and the norm sync when each is needed. Each sync subscribes to a decorated HTTP observable. On
 * code 200 it saves the list on a new thread and then clears its flag. On an error or a non-200
 * code it sets syncFailed, which MainFragment polls to decide when to load tasks. Back presses
 * close the open drawer first; two presses within 2000 ms send the task to the background.
 */
package com.zalrovo.shijingshan.ui.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.base.BaseActivity;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.shijingshan.common.utils.ToastUtils;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.common.utils.http.ObservableDecorator;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.response.AddressRsp;
import com.zalrovo.shijingshan.entity.response.AddressTree;
import com.zalrovo.shijingshan.ui.personalcenter.PersonalFragment;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private FlowingDrawer mDrawer;
    private FragmentManager fm;
    private BaseFragment mainFragment;
    private BaseFragment personalFragment;
    private FragmentTransaction ft;
    /** Set when the address or norm sync fails; MainFragment then stops waiting for the syncs. */
    boolean syncFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmain);
        mDrawer = (FlowingDrawer) findViewById(R.id.drawerlayout);
        mDrawer.setTouchMode(1);
        initFragement();
        // 需要与服务器数据同步地址库
        if (DataController.getInstance().getNeedUpdateAddress()) {
            ToastUtils.showToast(this, "需要与服务器同步地址库，请耐心等待", Toast.LENGTH_LONG);
            // The long toast is shown before the request starts, so it appears even if the sync
            // then fails at once.
            updateAddressList();
        }
        // 需要与服务器同步指标库
        if (DataController.getInstance().getNeedUpdateNorm()) {
            // Runs independently of the address sync, so both requests can be in flight together,
            // and a failure in either sets the shared syncFailed.
            updateNormList();
        }
    }

    public void toggleMenu() {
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
     * Looks for fragments already attached to each container, such as ones the FragmentManager
     * restored after recreation, and creates new ones only when none is found, so a recreated
     * activity does not stack duplicates.
     */
    private void initFragement() {
        fm = getSupportFragmentManager();
        personalFragment = (BaseFragment) fm.findFragmentById(R.id.id_container_menu);
        if (personalFragment == null) {
            personalFragment = new PersonalFragment();
            fm.beginTransaction().add(R.id.id_container_menu, personalFragment).commit();
        }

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
     * Volatile because the Timer thread resets it while the UI thread reads it in onBackPressed.
     */
    volatile boolean canLogout = false;

    @Override
    public void onBackPressed() {
        if (mDrawer.isMenuVisible()) {
            mDrawer.closeMenu();
        } else {
            showToast("2秒内再次点击返回将退出");
            // Example: a press at t=0 sets the flag and schedules a reset at t=2000; a press at
            // t=1500 finds it true and leaves; a press at t=2500 opens a new window instead. The
            // hint toast shows on every press, including the one that leaves.
            if (canLogout) {
                // Sends the whole task to the background rather than finishing the activity, so
                // the activity is not destroyed here.
                moveTaskToBack(true);
            } else {
                canLogout = true;
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    public void run() {
                        canLogout = false;
                    }
                };
                timer.schedule(timerTask, 2000);
            }
        }
    }

    /**
     * On code 200 the list is saved to the database on a new thread. The update flag is cleared
     * only after the save, so an error or a non-200 code leaves it set and the sync runs again
     * next launch. MainFragment waits on this flag before loading tasks, until syncFailed ends the
     * wait.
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
                    // The save happens off the main thread, and clearing the flag happens on that
                    // same thread after the save, so MainFragment's poll cannot see a clear flag
                    // before the data is stored.
                    new Thread() {
                        @Override
                        public void run() {
                            List<AddressTree> treeList = rsp.getData();
                            DataController.getInstance().saveAddressToSql("0", treeList);
                            logger.e("成功" + rsp.toString());
                            DataController.getInstance().setNoNeedUpdateAddress();
                        }
                    }.start();
                } else {
                    syncFailed = true;
                    showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }
        });
    }

    /**
     * Works like updateAddressList: same AddressRsp and AddressTree types, same failure handling,
     * with saveNormToSql and setNoNeedUpdateNorm in place of the address calls.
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
                    new Thread() {
                        @Override
                        public void run() {
                            List<AddressTree> treeList = rsp.getData();
                            DataController.getInstance().saveNormToSql("0", treeList);
                            logger.e("成功" + rsp.toString());
                            // MainFragment loads tasks only once this flag and the address flag
                            // are both clear, unless syncFailed is set.
                            DataController.getInstance().setNoNeedUpdateNorm();
                        }
                    }.start();
                } else {
                    syncFailed = true;
                    showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }
        });
    }
}
