/*
 * Turns a RecyclerView into a horizontal pager. A horizontal LinearLayoutManager and a
 * PagerSnapHelper make scrolling settle on single items. A scroll-state listener compares the
 * first visible position with currentPosition and calls pageChangeListener only when it differs.
 * Position can also be read or jumped to directly through the layout manager.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PageRecyclerView extends RecyclerView {

    /**
     * This is the last position reported. It starts at 0, so no callback fires for the first page
     * until the position moves away from it.
     */
    private int currentPosition = 0;

    private OnPageChangeListener pageChangeListener;

    public PageRecyclerView(@NonNull Context context) {
        super(context);
        setupPaging();
    }

    public PageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupPaging();
    }

    public PageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupPaging();
    }

    private void setupPaging() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // This runs after the super constructor, so it replaces any layout manager that the XML
        // attributes created.
        setLayoutManager(linearLayoutManager);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    if (currentPosition != position) {
                        currentPosition = position;
                        if (pageChangeListener != null) {
                            pageChangeListener.onPageChanged(currentPosition);
                        }
                    }
                }
            }
        });
    }

    public int getOnPagerPosition() {
        // The cast assumes the LinearLayoutManager set in setupPaging is still installed; any
        // other manager throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        return layoutManager.findFirstVisibleItemPosition();
    }

    public void setOnPagerChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnPagerPosition(int position) {
        // This jump does not update currentPosition, so the next scroll-state callback compares
        // against the old value.
        getLayoutManager().scrollToPosition(position);
    }

    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }
}
