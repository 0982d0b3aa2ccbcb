/*
 * Catalogue row: every bind shows the chapter name in the normal colour, and setSelectedChapter
 * switches it to the selected colour. The highlight therefore only lasts if setSelectedChapter is
 * called after onBind.
 */
package cn.dorlebex.hyplugin_reader.ui.view;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cn.dorlebex.hyplugin_reader.R;
import cn.dorlebex.hyplugin_reader.adapter.ViewHolderImpl;
import cn.dorlebex.hyplugin_reader.ui.page.TxtChapter;

/**
 * 目录项：章节名，当前章节另用颜色标出
 */
public class CategoryHolder extends ViewHolderImpl<TxtChapter> {
    private TextView mTvChapter;

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_category;
    }

    @Override
    public void initView() {
        mTvChapter = findById(R.id.category_tv_chapter);
    }

    @Override
    public void onBind(TxtChapter value, int pos) {
        mTvChapter.setText(value.getChaptername());
        // Reset on every bind so a reused row does not keep another chapter's highlight.
        mTvChapter.setTextColor(ContextCompat.getColor(getContext(), R.color.read_category_normal));
    }

    public void setSelectedChapter() {
        mTvChapter.setTextColor(ContextCompat.getColor(getContext(), R.color.read_category_selected));
    }
}
