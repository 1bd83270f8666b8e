package com.zalrovo.shijingshan.ui.task;

import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.shijingshan.ui.caselist.CaseListFragment;

/**
 * Builds each page fragment once and returns that same instance on every later call for the same
 * position. Each TaskActivity keeps its own factory; getInstance gives a process-wide one.
 */
public class FragmentFactory {

    private static FragmentFactory fragmentFactory;
    private BaseFragment taskdetailFragment, caseListFragment,taskImageFragment;

    public static FragmentFactory getInstance(){
        if(fragmentFactory == null){
            synchronized (FragmentFactory.class){
                if(fragmentFactory == null){
                    fragmentFactory = new FragmentFactory();
                }
            }
        }
        return fragmentFactory;
    }


    /**
     * Position 0 gives the task details page and 1 the image page. Any other value, including
     * negatives, gives the case list page.
     */
    public BaseFragment getFragment(int position){
        BaseFragment fragment  = null;
        if(position == 0){
            if(taskdetailFragment == null){
                taskdetailFragment = new TaskFragment();
            }
            fragment =  taskdetailFragment;
        }else if(position == 1){
            if(taskImageFragment == null){
                taskImageFragment = new TaskImageFragment();
            }
            fragment = taskImageFragment;
        }else{
            if(caseListFragment == null){
                caseListFragment = new CaseListFragment();
            }
            fragment = caseListFragment;
        }
        return fragment;
    }
}
