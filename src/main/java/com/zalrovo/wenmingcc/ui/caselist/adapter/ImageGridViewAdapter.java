/*
 * Backs a grid view with a list of image URLs: counts and items come straight from the list, ids
 * are positions, and each cell's image is loaded by Glide.
 */
package com.zalrovo.wenmingcc.ui.caselist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrovo.wenmingcc.R;

import java.util.List;

/**
 * The images of a case in the case list's grid, one cell per image URL.
 */
public class ImageGridViewAdapter extends BaseAdapter {

    private final List<String> urls;

    public ImageGridViewAdapter(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one; attachToRoot false lets the grid add
        // the inflated view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_case_imageitem, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.iv_image_before);
        // Glide cancels the earlier load on a reused ImageView, so a recycled cell does not end up
        // showing the previous URL's image.
        Glide.with(parent.getContext()).load(urls.get(position)).into(imageView);
        return convertView;
    }
}
