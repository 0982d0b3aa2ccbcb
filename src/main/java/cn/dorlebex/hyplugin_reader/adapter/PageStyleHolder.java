/*
 * Row for one page style: onBind paints the given drawable as the swatch and hides the check mark,
 * which setChecked shows again.
 */
package cn.dorlebex.hyplugin_reader.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.dorlebex.hyplugin_reader.R;

/**
 * 页面样式列表项：样式的背景色块，选中时显示对勾
 */
public class PageStyleHolder extends ViewHolderImpl<Drawable> {
    private View mReadBg;
    private TextView mReadChecked;

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_read_bg;
    }

    @Override
    public void initView() {
        mReadBg = findById(R.id.read_bg_view);
        mReadChecked = findById(R.id.read_bg_iv_checked);
    }

    @Override
    public void onBind(Drawable data, int pos) {
        mReadBg.setBackground(data);
        // Hidden on each bind so a reused row drops an old mark, which means setChecked only lasts
        // if it is called after onBind.
        mReadChecked.setVisibility(View.GONE);
    }

    public void setChecked() {
        mReadChecked.setVisibility(View.VISIBLE);
    }
}
