/*
 * Page colour themes, each a pair of colour resource IDs (font, background) that ReadActivity
 * resolves with ContextCompat.getColor. Declaration order matters, because the style strip lists
 * them in values() order and maps a tapped row back by index.
 */
package cn.dorlebex.hyplugin_reader.ui.page;

import cn.dorlebex.hyplugin_reader.R;

/**
 * 阅读页样式：文字颜色与背景颜色
 */
public enum PageStyle {
    BG_0(R.color.read_font_0, R.color.read_bg_0),
    BG_1(R.color.read_font_1, R.color.read_bg_1),
    BG_2(R.color.read_font_2, R.color.read_bg_2),
    NIGHT(R.color.read_font_night, R.color.read_bg_night);

    private final int fontColor;
    private final int bgColor;

    PageStyle(int fontColor, int bgColor) {
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
