/*
 * A vertical LinearLayout that inflates a header layout (background group, arrow icon and name
 * text) into itself, then appends a RecyclerView with a vertical linear layout manager below it.
 * The getters hand out these child views, and setAdapter supplies the list's content.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.ss.R;

/**
 * 显示分组信息
 */
public class VpsGroupItem extends LinearLayout {

    private ViewGroup groupView;
    private TextView nameText;
    private ImageView arrowIcon;
    private RecyclerView recyclerView;

    public VpsGroupItem(Context context) {
        super(context);
        initView();
    }

    public VpsGroupItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VpsGroupItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // calls below can reach them. The RecyclerView is added after them, so it sits below the
        // header.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_vps_group_item, this, true);
        arrowIcon = findViewById(R.id.ic_arrow);
        nameText = findViewById(R.id.tv_name);
        recyclerView = new RecyclerView(getContext());
        // LayoutParams here resolves to LinearLayout.LayoutParams from the enclosing class,
        // filling the width and the remaining height.
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        addView(recyclerView);
        // This lookup and the two above return null if layout_vps_group_item lacks the matching
        // id, and the getters then return null.
        groupView = findViewById(R.id.bg_group);
    }

    public ViewGroup getGroupView() {
        return groupView;
    }

    public ImageView getIvArrow() {
        return arrowIcon;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getTvName() {
        return nameText;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Only the adapter is set here, because initView has already installed the layout manager.
        recyclerView.setAdapter(adapter);
    }

}
