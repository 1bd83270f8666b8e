/*
 * Lists every address with local photos for the task id in the arguments, showing total and
 * uploaded counts read from DataController. The list is rebuilt on each onResume, so the counts
 * update after returning from other screens. Tapping a row opens ImageActivity in select mode. The
 * chosen images come back to onActivityResult and, if there are any, go to CaseEditActivity
 * together with the address and task.
 */
package com.zalrovo.wenmingcc.ui.task;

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

import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseFragment;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.ui.casedetail.CaseEditActivity;
import com.zalrovo.wenmingcc.ui.image.ImageActivity;
import com.zalrovo.wenmingcc.ui.task.adapter.TaskImageAdapter;
import com.telsatix.lib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务中，图片分组列表
 * Lists each address that has photos for this task, with its total and uploaded image counts.
 */
public class TaskImageFragment extends BaseFragment {
    Logger logger=Logger.getLogger(TaskImageFragment.class);
    View mView;
    int taskId;
    TextView tv_title;
    ImageView iv_avator;
    protected RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    static final int TYPE_SELCT_IMAGE=9;

    TaskImageAdapter taskImageAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getArguments().getInt("taskId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Reuses the case list layout with pull-to-refresh turned off; reloading happens in
            // onResume.
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_caselist, null);
            recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
            swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setEnabled(false);

        }

        // Detaches the kept view from its previous parent so the pager can add it again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData( ) {
        List<TaskImageObj> list=new ArrayList<>();
        //获取本地已拍照的图片
        List<String> addressIds=DataController.getInstance().getAddressIdListHasImg(taskId);
        if(addressIds!=null && addressIds.size()>0){
            for(String addressId:addressIds) {
                TaskImageObj taskImageObj=new TaskImageObj();
                // count[0] is the image total and count[1] the images without an upload key.
                int[] count = DataController.getInstance().countImageByAddressId(taskId, addressId);
                taskImageObj.setAddressId(addressId);
                taskImageObj.setImgNum(count[0]);
                // Uploaded is the total minus the second count: counts {5, 2} give 5 images, of
                // which 3 are uploaded.
                taskImageObj.setImgNumUploaded(count[0] - count[1]);
                String name=DataController.getInstance().getImgDirByAddressId(addressId);
                // Path separators become dashes, so a directory a/b is shown as a-b.
                name=name.replaceAll(File.separator,"-");
                taskImageObj.setAddressName(name);
                list.add(taskImageObj);
            }
        }
        // An empty list still reaches bindDataToView, so rows shown before are cleared.
        bindDataToView(list);
    }


    private void bindDataToView(List<TaskImageObj> list) {


        TaskImageAdapter.OnRecyclerViewItemClickListener onRecyclerViewItemClickListener =new TaskImageAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(final String addressId) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), ImageActivity.class);
                intent.putExtra("addressId",addressId);
                intent.putExtra("taskId",taskId);
                intent.putExtra("type",ImageActivity.TYPE_SELECT);
                // TYPE_SELECT with TYPE_SELCT_IMAGE means the result carries the chosen image paths
                // back to onActivityResult.
                startActivityForResult(intent,TYPE_SELCT_IMAGE);
            }
        };

        // The adapter and its click listener are set up on the first call only. Later calls only
        // swap in the new list and refresh the rows.
        if(taskImageAdapter==null) {
            taskImageAdapter = new TaskImageAdapter(list);
            taskImageAdapter.setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(taskImageAdapter);
        }else{
            taskImageAdapter.setData(list);
            taskImageAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TYPE_SELCT_IMAGE && resultCode == Activity.RESULT_OK) {
            String addressId=data.getStringExtra("addressId");
            ArrayList<String> images= data.getStringArrayListExtra("images");
            // A missing or empty selection returns without opening CaseEditActivity.
            if(images!=null && images.size()>0){
                for(String path:images){
                  logger.e("-------"+path);
                }

                Intent intent=new Intent();
                intent.setClass(getContext(), CaseEditActivity.class);
                intent.putStringArrayListExtra("images",images);
                intent.putExtra("addressId",addressId);
                intent.putExtra("taskId",taskId);
                startActivity(intent);
            }
        }
    }

}
