/*
 * Gives every RecyclerView item the same left and right gap, taken from a dimension resource, and
 * leaves the top and bottom offsets unchanged.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalItemDecorator extends RecyclerView.ItemDecoration {

    private int mHorizontalMarginInPx;

    public HorizontalItemDecorator(Context context, int horizontalMarginId) {
        // getDimension returns a float pixel value, and the cast truncates it, so 12.7px becomes
        // 12.
        mHorizontalMarginInPx = (int) context.getResources().getDimension(horizontalMarginId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = mHorizontalMarginInPx;
        outRect.left = mHorizontalMarginInPx;
    }

}
