/*
 * ListView adapter that builds each row from an IViewHolder made by the subclass and keeps that
 * holder as the row view's tag. A recycled view therefore reuses its holder, and only onBind runs
 * again.
 */
package cn.dorlebex.hyplugin_reader.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.dorlebex.hyplugin_reader.event.IViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 的 Adapter：每项由一个 IViewHolder 创建和绑定，holder 存在视图的 tag 中
 */
public abstract class EasyAdapter<T> extends BaseAdapter {
    private final List<T> mList = new ArrayList<>();

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when refreshItems reorders the items.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        IViewHolder<T> holder;
        // New row: create the holder for this position's view type, inflate the view, tag it, and
        // call initView so child views are found before onBind.
        if (convertView == null) {
            holder = onCreateViewHolder(getItemViewType(position));
            convertView = holder.createItemView(parent);
            convertView.setTag(holder);
            holder.initView();
        } else {
            // Recycled row: the tag set when the view was created holds its holder.
            holder = (IViewHolder<T>) convertView.getTag();
        }
        holder.onBind(getItem(position), position);
        return convertView;
    }

    public void refreshItems(List<T> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    protected abstract IViewHolder<T> onCreateViewHolder(int viewType);
}
