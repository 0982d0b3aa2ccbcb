/*
 * RecyclerView adapter for page-style swatches that keeps track of one checked position. That
 * position is set either from a PageStyle's ordinal or by tapping an item. Because ordinals are
 * used as positions, the drawables must be listed in PageStyle order.
 */
package cn.dorlebex.hyplugin_reader.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.dorlebex.hyplugin_reader.event.IViewHolder;
import cn.dorlebex.hyplugin_reader.ui.page.PageStyle;

/**
 * 改变页面样式Adapter
 */
public class PageStyleAdapter extends BaseListAdapter<Drawable>{
    private int currentChecked;


    @Override
    protected IViewHolder<Drawable> createViewHolder(int viewType) {
        return new PageStyleHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The cast chain assumes that each holder wraps the PageStyleHolder made by
        // createViewHolder.
        IViewHolder<Drawable> iHolder = ((BaseViewHolder)holder).holder;
        PageStyleHolder pageStyleHolder = (PageStyleHolder) iHolder;
        //判断当前项是否被选中
        if (currentChecked == position) pageStyleHolder.setChecked();
    }

    public void setPageStyleChecked(PageStyle pageStyle){
        // Does not notify the list, so call it before items are bound or refresh the list
        // afterwards.
        currentChecked = pageStyle.ordinal();
    }

    @Override
    protected void onItemClick(View view, int pos) {
       super.onItemClick(view, pos);
       // Base click handling runs first; then the check moves and every item rebinds.
       currentChecked = pos;
       notifyDataSetChanged();
    }
}
