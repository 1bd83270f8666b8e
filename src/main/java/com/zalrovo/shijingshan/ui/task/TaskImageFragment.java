/*
 * Lists each address of one task that has images, with its name and its total and uploaded image
 * counts read from the local database. The list is rebuilt from DataController in onResume, so the
 * counts follow changes made on other screens. Tapping a row opens ImageActivity in select mode.
 * The images chosen there come back through onActivityResult and go, with the address and task
 * ids, to CaseEditActivity.
 */
package com.zalrovo.shijingshan.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovo.shijingshan.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.ui.casedetail.CaseEditActivity;
import com.zalrovo.shijingshan.ui.image.ImageActivity;
import com.zalrovo.shijingshan.ui.task.adapter.TaskImageAdapter;
import com.telsatix.lib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskImageFragment extends BaseFragment {

    Logger logger = Logger.getLogger(TaskImageFragment.class);
    View mView;
    ImageView iv_avator;
    TextView tv_title;
    protected RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TaskImageAdapter taskImageAdapter;
    int taskId;
    final static int TYPE_SELCT_IMAGE = 9;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // taskId comes from the arguments set by TaskActivity's pager adapter.
        taskId = getArguments().getInt("taskId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once, reusing the case list layout, and kept across view
        // recreations. Pull-to-refresh is switched off, and reloading happens in onResume instead.
        if(mView == null){
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_caselist,null);
            recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
            swipeRefreshLayout = (SwipeRefreshLayout)mView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setEnabled(false);
        }
        // The view is detached from any previous parent before it is returned, since a view can
        // have only one parent.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if(parent != null){
            parent.removeView(mView);
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreateView refreshes the counts each time the page
        // resumes, e.g. after returning from ImageActivity or CaseEditActivity.
        initData();
    }

    private void initData() {
        List<TaskImageObj> list = new ArrayList<>();
        List<String> addressIds = DataController.getInstance().getAddressIdListHasImg(taskId);
        if(addressIds != null && addressIds.size() > 0){
            for(String addressId : addressIds){
                TaskImageObj obj = new TaskImageObj();
                int[] count  = DataController.getInstance().countImageByAddressId(taskId,addressId);
                obj.setAddressId(addressId);
                // count[0] is the total number of images and count[1] those without an upload key.
                obj.setImgNum(count[0]);
                // If count is {5, 2}, the row shows 5 images, of which 3 are uploaded.
                obj.setImgNumUploaded(count[0] - count[1]);

                String name = DataController.getInstance().getImgDirByAddressId(addressId);
                // Path separators in the image directory become dashes for display, so a directory
                // "a/b" is shown as "a-b" with the "/" separator.
                name = name.replaceAll(File.separator,"-");
                obj.setAddressName(name);
                list.add(obj);
            }
        }
        bindDataToView(list);
    }

    private void bindDataToView(List<TaskImageObj> list) {
        TaskImageAdapter.OnRecyclerViewItemClickListener listener = new TaskImageAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(String addressId) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ImageActivity.class);
                intent.putExtra("addressId",addressId);
                intent.putExtra("taskId",taskId);
                // Select mode with TYPE_SELCT_IMAGE as the request code routes the chosen images
                // to onActivityResult.
                intent.putExtra("type",ImageActivity.TYPE_SELECT);
                startActivityForResult(intent,TYPE_SELCT_IMAGE);
            }
        };

        // The first call creates the adapter, layout manager and click listener. Later calls only
        // swap the data and refresh, so the listener built on those calls is not attached.
        if (taskImageAdapter == null) {
            taskImageAdapter = new TaskImageAdapter(list);
            taskImageAdapter.setOnRecyclerViewItemClickListener(listener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(taskImageAdapter);
        } else {
            taskImageAdapter.setData(list);
            taskImageAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TYPE_SELCT_IMAGE && resultCode == Activity.RESULT_OK) {
            String addressId = data.getStringExtra("addressId");
            ArrayList<String> images = data.getStringArrayListExtra("images");
            // Nothing happens when no images were chosen. Otherwise the paths, the address id from
            // the result and this task's id go to CaseEditActivity.
            if(images != null && images.size() >0){
                for(final String path : images){
                    logger.e("-------"+path);
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), CaseEditActivity.class);
                intent.putStringArrayListExtra("images",images);
                intent.putExtra("addressId",addressId);
                intent.putExtra("taskId",taskId);
                startActivity(intent);
            }
        }
    }
}
