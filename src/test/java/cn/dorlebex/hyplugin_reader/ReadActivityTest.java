/*
 * Robolectric tests of the reader screen against the local book server. gotoReader is called the
 * way a script calls it, and ReadActivity is then built from the intent the host Activity
 * recorded. The tests drive the main looper until page text, catalogue colours or server read
 * records change. They cover chapter switching, the night style, the shelf update after destroy,
 * cached text, load errors, and the guards before init or without an Activity.
 */
package cn.dorlebex.hyplugin_reader;

import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.book;
import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.initialisedModule;
import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.module;
import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.server;
import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.shelf;
import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorlebex.hyplugin_reader.bean.BookChapterBean;
import cn.dorlebex.hyplugin_reader.event.ReadContract;
import cn.dorlebex.hyplugin_reader.local.BookRepository;
import cn.dorlebex.hyplugin_reader.presenter.ReadPresenter;
import cn.dorlebex.hyplugin_reader.ui.ReadActivity;
import cn.dorlebex.hyplugin_reader.ui.page.TxtChapter;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    /** gotoReader as the script calls it, then the screen started from the recorded intent. */
    private static ActivityController<ReadActivity> gotoReader(MainModule module, int position) {
        JSONObject params = book("1001");
        // isShelf marks the book as a shelf book, and readChapterPosition is the zero-based
        // chapter to open.
        params.put("isShelf", true);
        params.put("readChapterPosition", position);
        module.gotoReader(params);
        // The reader is launched for result from the host Activity, so the intent is taken from
        // that record and built into a fully set-up activity.
        Activity host = (Activity) module.mWXSDKInstance.getContext();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ReadActivity.class, intent).setup();
    }

    private static TextView page(Activity reader) {
        return reader.findViewById(R.id.read_tv_page);
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void gotoReaderOpensTheBookAtTheChapterAndReadsOn() throws Exception {
        MainModule module = initialisedModule();
        ActivityController<ReadActivity> controller = gotoReader(module, 1);
        ReadActivity reader = controller.get();
        // Position 1 is the second chapter, so its text must appear first.
        waitFor(() -> page(reader).getText().toString().startsWith("竹林深处有一间小屋"));
        // The reader reports progress to the server; this waits for a record whose BeginCID is
        // that chapter's id.
        waitFor(() -> server().getReadRecords().stream().anyMatch(r -> "100102".equals(r.getString("BeginCID"))));

        ListView category = reader.findViewById(R.id.read_lv_category);
        // There are three catalogue rows, one per chapter of the test book; the open chapter's row
        // uses the selected colour and the others the normal colour.
        assertEquals(3, category.getAdapter().getCount());
        TextView marked = (TextView) category.getAdapter().getView(1, null, category);
        assertEquals(color(R.color.read_category_selected), marked.getCurrentTextColor());
        TextView other = (TextView) category.getAdapter().getView(2, null, category);
        assertEquals(color(R.color.read_category_normal), other.getCurrentTextColor());

        // Clicking row 2 loads that chapter and moves the highlight to its row.
        shadowOf(category).performItemClick(2);
        waitFor(() -> page(reader).getText().toString().startsWith("夜里下起了雨"));
        TextView moved = (TextView) category.getAdapter().getView(2, null, category);
        assertEquals(color(R.color.read_category_selected), moved.getCurrentTextColor());

        reader.findViewById(R.id.read_tv_setting).performClick();
        RecyclerView styles = reader.findViewById(R.id.read_setting_rv_bg);
        // Measuring and laying out by hand lets the adapter bind rows, so
        // findViewHolderForAdapterPosition(3) has a holder to click.
        styles.measure(0, 0);
        styles.layout(0, 0, 1000, 200);
        assertEquals(4, styles.getAdapter().getItemCount());
        // The fourth style is night, which changes both the page background and the text colour.
        styles.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(color(R.color.read_bg_night), ((ColorDrawable) reader.findViewById(R.id.read_sv_page).getBackground()).getColor());
        assertEquals(color(R.color.read_font_night), page(reader).getCurrentTextColor());

        // Destroying the screen saves reading progress: the shelf then holds this one book with
        // LastRead set.
        controller.pause().stop().destroy();
        waitFor(() -> shelf(module).size() == 1 && shelf(module).getJSONObject(0).getString("LastRead") != null);
    }

    @Test
    public void cachedChapterTextIsShownAndAFailedFirstChapterShowsTheError() throws Exception {
        MainModule module = initialisedModule();
        // Text saved locally under the first chapter's name must be shown without asking the
        // server.
        BookRepository.getInstance().saveChapterInfo("1001", "第一章 初到山中", "缓存的第一章");
        ReadActivity reader = gotoReader(module, 0).get();
        waitFor(() -> page(reader).getText().toString().equals("缓存的第一章"));

        // With the server down, opening the second chapter fails, and the page shows the
        // load-error string instead of text.
        server().stop();
        try {
            shadowOf((ListView) reader.findViewById(R.id.read_lv_category)).performItemClick(1);
            String error = reader.getString(R.string.read_load_error);
            waitFor(() -> page(reader).getText().toString().equals(error));
        } finally {
            // Clearing the field makes server() start a new server on the same port, which later
            // tests need because the Retrofit keeps its URL.
            ReaderTestSupport.server = null;
            server();
        }
    }

    @Test
    public void aChapterTheServerDoesNotServeIsAnErrorAndNotFinished() throws Exception {
        // Only the init side effects are needed; the presenter is then driven directly, without a
        // screen.
        initialisedModule();
        List<String> calls = new ArrayList<>();
        ReadPresenter presenter = new ReadPresenter();
        presenter.attachView(new ReadContract.View() {
            @Override
            public void showCategory(List<BookChapterBean> bookChapterList) {
            }

            @Override
            public void finishChapter() {
                calls.add("finish");
            }

            @Override
            public void errorChapter() {
                calls.add("error");
            }
        });
        TxtChapter missing = new TxtChapter();
        missing.setCID("999999");
        missing.setChaptername("第九章");
        // Chapter 999999 is not served, so the view must get exactly one errorChapter call and no
        // finishChapter call.
        presenter.loadChapter("1001", Collections.singletonList(missing));
        waitFor(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("error"), calls);
    }

    @Test
    public void gotoReaderOpensNothingBeforeInitOrWithoutAnActivity() throws Exception {
        // Before initModule, gotoReader shows a toast and launches nothing.
        MainModule module = module();
        module.gotoReader(book("1001"));
        assertEquals("请先初始化插件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) module.mWXSDKInstance.getContext()).getNextStartedActivityForResult());

        // initialisedModule sets the shared statics, and the earlier module is reused with its
        // context switched to the application, so there is no Activity to launch from.
        initialisedModule();
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        JSONObject params = book("1001");
        params.put("isShelf", false);
        params.put("readChapterPosition", 0);
        module.gotoReader(params);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
