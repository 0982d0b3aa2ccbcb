/*
 * Chapter-catalog list adapter that marks one row, the selected chapter index, as selected after
 * the base class builds the row.
 */
package cn.dorlebex.hyplugin_reader.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.dorlebex.hyplugin_reader.event.IViewHolder;
import cn.dorlebex.hyplugin_reader.ui.page.TxtChapter;
import cn.dorlebex.hyplugin_reader.ui.view.CategoryHolder;

/**
 * 目录Adapter
 */

public class CategoryAdapter extends EasyAdapter<TxtChapter> {

    /**
     * Index of the highlighted chapter; it is 0 until setChapter is called.
     */
    private int currentSelected = 0;


    @Override
    protected IViewHolder<TxtChapter> onCreateViewHolder(int viewType) {
        return new CategoryHolder();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // Relies on the base getView having stored the CategoryHolder as the view's tag.
        CategoryHolder holder = ((CategoryHolder)convertView.getTag());
        if (position == currentSelected){//选中当前章节
            holder.setSelectedChapter();
        }
        return convertView;
    }//来设置选中的章节

    public void setChapter(int chapter){
        this.currentSelected = chapter;
        // Refreshing the list redraws the rows so the highlight moves to the new index.
        notifyDataSetChanged();
    }
}
