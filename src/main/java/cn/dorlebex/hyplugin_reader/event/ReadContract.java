/*
 * Pairs the reading screen with its presenter. ReadActivity implements View and calls Presenter to
 * load the catalogue and chapter text and to send reading records. Results come back through
 * showCategory, finishChapter or errorChapter.
 */
package cn.dorlebex.hyplugin_reader.event;

import cn.dorlebex.hyplugin_reader.bean.BookChapterBean;
import cn.dorlebex.hyplugin_reader.ui.page.TxtChapter;

import java.util.List;

public interface ReadContract {
    interface View {
        void showCategory(List<BookChapterBean> bookChapterList);

        void finishChapter();

        void errorChapter();
    }

    interface Presenter {
        void loadCategory(String bookId);

        void loadChapter(String bookId, List<TxtChapter> bookChapterList);

        void updataTaskScroll(String BookId, String ChapterId);
    }
}
