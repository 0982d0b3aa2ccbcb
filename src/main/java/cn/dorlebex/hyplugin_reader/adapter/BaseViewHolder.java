/*
 * Adapters cast RecyclerView holders to this type to reach the wrapped IViewHolder, as
 * PageStyleAdapter does in onBindViewHolder.
 */
package cn.dorlebex.hyplugin_reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.dorlebex.hyplugin_reader.event.IViewHolder;

/**
 * <p>描述：ViewHolder基类<p/>
 * 持有IViewHolder并在创建时初始化其视图<br>
 * <p>
 */

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public IViewHolder<T> holder;

    public BaseViewHolder(View itemView, IViewHolder<T> holder) {
        super(itemView);
        this.holder = holder;
        // initView runs once here, before any bind.
        holder.initView();
    }


}
