/*
 * Shows a list of bitmaps as RecyclerView thumbnails, one inflated image item per bitmap. The
 * adapter keeps the list reference it was given, so later changes to that list decide what is
 * shown. When the show flag is set, each bind compares the item's position with the shared
 * selected-frame index to pick a background.
 */
package com.soldavik.familyphotoframe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldavik.familyphotoframe.R;

import java.util.ArrayList;

public class COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter extends RecyclerView.Adapter<COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter.MyViewHolder> {

    Context con;
    ArrayList<Bitmap> images;
    Boolean show;

    public COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter(Context context, ArrayList<Bitmap> bitmaps, Boolean b) {
        con = context;
        images = bitmaps;
        show = b;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.iv.setImageBitmap(images.get(position));
        // When show is false no background is set, so items keep the layout's own background.
        if (show) {
            // Both branches set a background because holders are recycled. For example, with
            // selected_frame 2, position 2 gets the selected drawable and every other position is
            // reset to unselected.
            if (position == COM_SOLDAVIK_FLOWERCLOCK_Constant.selected_frame)
                holder.iv.setBackgroundResource(R.drawable.frame_thumb_selected);
            else
                holder.iv.setBackgroundResource(R.drawable.frame_thumb_unselected);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)
                con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the frame item layout
        View v = inflater.inflate(R.layout.com_soldavik_flowerclock_frame_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // RecyclerView learns of changes to this list only through a notify call.
        return images.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView
                    .findViewById(R.id.ivframe_item);
        }
    }
}
