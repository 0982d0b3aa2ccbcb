/*
 * Base IViewHolder that inflates getItemLayoutId into the parent without attaching it, then keeps
 * the view and its context for subclasses. findById, getContext and getItemView depend on
 * createItemView having run first.
 */
package cn.dorlebex.hyplugin_reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dorlebex.hyplugin_reader.event.IViewHolder;

/**
 * 实现了 IViewHolder 接口
 */

public abstract class ViewHolderImpl<T> implements IViewHolder<T> {
    private Context context;
    private View view;

    @Override
    public void onClick() {

    }

    @Override
    @SuppressWarnings("all")
    public View createItemView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutId(), parent, false);
        context = parent.getContext();
        return view;
    }

    protected abstract int getItemLayoutId();

    protected <V extends View> V findById(int id) {
        // The target type is chosen by the caller, so a mismatched id throws ClassCastException at
        // the call site.
        return (V) view.findViewById(id);
    }

    protected Context getContext(){
        return context;
    }

    protected View getItemView(){
        return view;
    }
}
