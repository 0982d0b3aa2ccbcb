/*
 * Row contract shared by both adapters: inflate, find child views, bind an item and its position,
 * handle a tap.
 */
package cn.dorlebex.hyplugin_reader.event;

import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项：创建视图、查找控件、绑定数据、点击
 */
public interface IViewHolder<T> {
    View createItemView(ViewGroup parent);

    void initView();

    void onBind(T data, int pos);

    void onClick();
}
