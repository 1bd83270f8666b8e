package com.zalrovo.wenmingcc.ui.task;

import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.ui.caselist.CaseListFragment;

/**
 * Keeps one fragment per ViewPager page. A field is filled only while null, so later calls with
 * the same index return the same instance for the life of the factory. Each TaskActivity keeps
 * its own.
 */
public class FragmentFactory {

    private static FragmentFactory fragmentFactory;

    /**
     * 控制ViewPager切换不同的页面
     */

    private BaseFragment taskdetailFragment;
    private BaseFragment caseListFragment;
    private BaseFragment taskImageFragment;


    public static FragmentFactory getInstance() {
        if (fragmentFactory == null) {
            synchronized (FragmentFactory.class) {
                //double check
                if (fragmentFactory == null) {
                    fragmentFactory = new FragmentFactory();
                }
            }
        }
        return fragmentFactory;
    }


    /**
     * Index 0 gives TaskFragment and 1 gives TaskImageFragment. Any other value, negatives
     * included, gives CaseListFragment.
     */
    public BaseFragment getFragment(int index) {
        BaseFragment fragment;

        if (index == 0) {
            //任务详情
            if (taskdetailFragment == null) {
                taskdetailFragment = new TaskFragment();
            }
            fragment = taskdetailFragment;
        } else if (index == 1) {
            if (taskImageFragment == null) {
                taskImageFragment = new TaskImageFragment();
            }
            fragment = taskImageFragment;
        } else {
            //案件列表
            if (caseListFragment == null) {
                caseListFragment = new CaseListFragment();
            }
            fragment = caseListFragment;
        }

        return fragment;
    }

}
