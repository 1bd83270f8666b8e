/*
 * Sizes a GridView so every row shows at once. It multiplies the first item's measured height,
 * plus vertical spacing on API 16 and up, by the row count, then adds 10 pixels and sets fixed
 * margins.
 */
package com.zalrovo.wenmingcc.ui.image.adapter;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewUtil {
    public static void setGridViewHeightByChildren(GridView gridView) {
        //获取gridview的适配器
        ListAdapter listAdaper = gridView.getAdapter();
        if (listAdaper != null && listAdaper.getCount() > 0) {
            int horizontalNum=3;
            if (gridView.getNumColumns()>0) {
                horizontalNum=gridView.getNumColumns();
            }
            // Rows round up: 7 items in 3 columns give ceil(7/3) = 3 rows. Three columns are
            // assumed when getNumColumns gives no positive value.
            int lineNum = (int) Math.ceil(((double) listAdaper.getCount()/horizontalNum));
            int totalHeight = 0;
            //获取gridview的第一个item
            View listItem = listAdaper.getView(0, null, gridView);
            //测量item的高度
            listItem.measure(10,10);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                totalHeight = listItem.getMeasuredHeight()+gridView.getVerticalSpacing();
            }else{
                totalHeight = listItem.getMeasuredHeight();
            }
            totalHeight = totalHeight * lineNum;
            //设置gridview的高度
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight+10;
            //设置margin
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 0, 10, 10);
            gridView.setLayoutParams(params);
        }
    }
}
