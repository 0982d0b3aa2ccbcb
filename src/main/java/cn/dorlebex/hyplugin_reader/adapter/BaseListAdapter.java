/*
 * RecyclerView adapter whose rows are created and bound by IViewHolder objects from the subclass's
 * createViewHolder. Each holder is wrapped in a BaseViewHolder so onBindViewHolder can get it
 * back. refreshItems replaces the whole list and redraws every row. A tap goes first to the
 * holder's onClick, then to onItemClick and any listener set with setOnItemClickListener.
 */
package cn.dorlebex.hyplugin_reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.dorlebex.hyplugin_reader.event.IViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 的 Adapter：每项由一个 IViewHolder 创建和绑定，点击交给 OnItemClickListener
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * refreshItems copies the caller's list into this one, so items later added to or removed from
     * the caller's list are not seen.
     */
    private final List<T> mList = new ArrayList<>();
    private OnItemClickListener mClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        IViewHolder<T> viewHolder = createViewHolder(viewType);
        View view = viewHolder.createItemView(parent);
        return new BaseViewHolder<>(view, viewHolder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IViewHolder<T> iHolder = ((BaseViewHolder<T>) holder).holder;
        iHolder.onBind(mList.get(position), position);
        // A new listener is set on every bind and uses the position from that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iHolder.onClick();
                onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Takes a non-null list, since addAll on null throws.
     */
    public void refreshItems(List<T> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * With no listener set, a tap reaches only the holder's onClick.
     */
    protected void onItemClick(View view, int pos) {
        if (mClickListener != null) {
            mClickListener.onItemClick(view, pos);
        }
    }

    /**
     * Called once per created row with the type from getItemViewType, which is 0 unless a subclass
     * overrides it.
     */
    protected abstract IViewHolder<T> createViewHolder(int viewType);
}
