/*
 * Resizes a GridView to show all its rows without scrolling: the first adapter item's measured
 * height, plus vertical spacing from API 16, times the row count, plus a fixed allowance, becomes
 * the grid's height.
 */
package com.zalrovo.shijingshan.ui.image.adapter;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewUtil {
    public static void setGridViewHeightByChildren(GridView gridView) {
        //获取gridview的adapter
        ListAdapter listAdaper = gridView.getAdapter();
        if (listAdaper == null || listAdaper.getCount() == 0) {
            return;
        }
        //固定列宽，有多少列
        int col = 3;
        if(gridView.getNumColumns()>0){
            col = gridView.getNumColumns();
        }
        int totalHeight = 0;
        //行数向上取整
        int lineNum = (int) Math.ceil((double) listAdaper.getCount()/col);

        View listItem = listAdaper.getView(0, null, gridView);
        //额外留出的高度和底部边距
        int divideHeight = 10;
        //计算子项View 的宽高
        listItem.measure(10,10);
        //统计所有子项的总高度
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN){
            totalHeight = (listItem.getMeasuredHeight()+gridView.getVerticalSpacing())*lineNum+divideHeight;
        }else {
            totalHeight = (listItem.getMeasuredHeight())*lineNum+divideHeight;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        //设置margin
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 0, 10, divideHeight);
        gridView.setLayoutParams(params);
    }
}
