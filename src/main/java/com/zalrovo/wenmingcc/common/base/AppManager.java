/*
 * Tracks open activities in a static stack so groups of them can be finished together, and shows
 * error toasts on the application context. Activities enter through addActivity and leave through
 * removeActivity, finishAllActivity or finishAllActivityExceptThese. The two finish-until methods
 * only call finish and leave their entries in the stack. The stack methods other than addActivity
 * and currentActivity read the stack directly, so addActivity must have run at least once before
 * they are called.
 */
package com.zalrovo.wenmingcc.common.base;

import android.app.Activity;

import com.telsatix.lib.utils.ToastUtils;

import java.util.Iterator;
import java.util.Stack;

//应用程序Activity管理类：用于Activity管理和应用程序退出
public class AppManager {
    private static Stack<Activity> activityStack;
    private static AppManager instance;
    /**
     * Returned by currentActivity when the stack is null or empty; this class never sets it.
     */
    public static Activity currentAct;

    private AppManager() {
    }

    //单一实例
    public static AppManager getAppManager() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    //添加Activity到堆栈
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 当前堆栈中的activity，注意内存泄漏的问题,可能引起内存泄漏
     */
    public Activity currentActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            // The last activity added is treated as the current one.
            return activityStack.get(activityStack.size() - 1);
        }
        return currentAct;
    }

    /**
     * 结束某个Activity(不含这个)以上的Activity类实例
     */
    public void finishAllActivityUntilThis(Activity activity) {
        // Walks from the newest entry down and finishes each one until it reaches the given
        // activity (matched by identity), which is left running. If that activity is not in the
        // stack, every entry is finished.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activity == activityStack.get(i)) {
                break;
            } else {
                activityStack.get(i).finish();
            }
        }
    }

    /**
     * 结束某个Activity(含这个)以上的Activity类实例
     */
    public void finishAllActivityIncludeThis(Activity activity) {
        // Same walk as above, except the given activity is finished too.
        for (int i = activityStack.size()-1; i >= 0; i--) {
            if (activity == activityStack.get(i)) {
                activity.finish();
                break;
            } else {
                activityStack.get(i).finish();
            }
        }
    }


    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Finishes every non-null entry and then empties the stack, so later calls see no
        // activities.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                (activityStack.get(i)).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 堆栈中是否存在指定类的Activity
     */
    public boolean hasActivity(Class<?> cls) {
        boolean hasCls = false;
        for (Activity activity : activityStack) {
            // Requires an exact class match; subclasses of cls do not count.
            if (activity.getClass().equals(cls)) {
                hasCls = true;
                break;
            }
        }
        return hasCls;
    }


    /**
     * 移除Activity引用
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束所有Activity除了不需要结束的
     */
    public void finishAllActivityExceptThese(Class<?>... cls) {
        // With no classes given, the method returns without finishing anything, rather than
        // finishing everything.
        if (cls == null || cls.length == 0) {
            return;
        }
        // Removing through the iterator keeps the walk valid while entries are dropped; kept
        // activities stay where they were.
        for (Iterator<Activity> i = activityStack.iterator(); i.hasNext(); ) {
            Activity activity = i.next();
            boolean remove = true;
            for (Class<?> clz : cls) {
                if (activity.getClass().equals(clz)) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                i.remove();
                activity.finish();
            }
        }
    }

    /**
     * "00000" in any letter case shows err_info alone; any other code is shown in brackets before
     * it, so ("E12", "timeout") shows [E12]timeout. errorCode must not be null.
     */
    public void judgeErrorCode(String errorCode,String err_info){
        if(errorCode.equalsIgnoreCase("00000")){
            ToastUtils.showToast(MyApplication.getInstance()
                    .getApplicationContext(), err_info);
        }else{
            ToastUtils.showToast(MyApplication.getInstance()
                    .getApplicationContext(), "["+errorCode+"]"+err_info);
        }

    }
}
