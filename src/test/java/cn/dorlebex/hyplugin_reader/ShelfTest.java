/*
 * Robolectric tests of MainModule's shelf calls against the local book server. They cover the
 * settings and service start in initModule, adding a book with its catalogue and then removing it,
 * the empty catalogue for an unknown book, and the calls made before init. Results are read back
 * through getShelfList and BookRepository.
 */
package cn.dorlebex.hyplugin_reader;

import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.book;
import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.initialisedModule;
import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.module;
import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.shelf;
import static cn.dorlebex.hyplugin_reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.dorlebex.hyplugin_reader.bean.BookChapterBean;
import cn.dorlebex.hyplugin_reader.bean.CollBookBean;
import cn.dorlebex.hyplugin_reader.local.BookRepository;
import cn.dorlebex.hyplugin_reader.net.RemoteRepository;
import cn.dorlebex.hyplugin_reader.service.DownloadService;
import cn.dorlebex.hyplugin_reader.utils.MD5Utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    @Test
    public void initModuleStoresSettingsAndStartsDownloadService() throws Exception {
        initialisedModule();
        // The init JSON passes validReadTime 30, and that value must reach the static setting.
        assertEquals(ReaderTestSupport.IV, MainModule.iv);
        assertEquals(30, MainModule.VALID_READ_TIME);
        // initModule starts DownloadService through the application.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void addShelfStoresBookWithChaptersThenRemoveShelfTakesItOff() throws Exception {
        MainModule module = initialisedModule();
        // An empty shelf is answered as an empty JSON array, not null.
        assertEquals(new JSONArray(), shelf(module));

        // addShelf stores the book asynchronously, so the test polls until one entry appears.
        module.addShelf(book("1001"));
        waitFor(() -> shelf(module).size() == 1);
        JSONObject entry = shelf(module).getJSONObject(0);
        assertEquals("1001", entry.getString("BID"));
        assertEquals("山居笔记", entry.getString("BookName"));
        assertEquals(3, entry.getIntValue("ChapterCount"));
        assertEquals("林溪", entry.getString("Author"));
        List<BookChapterBean> chapters = BookRepository.getInstance().getCollBooks().get(0).getBookChapters();
        assertEquals(3, chapters.size());
        assertEquals("第二章 竹林小屋", chapters.get(1).getChapterName());
        // A chapter id is the 16-character MD5 of the server's chapter id, for example 100102 for
        // the second chapter.
        assertEquals(MD5Utils.strToMd5By16("100102"), chapters.get(1).getId());
        assertEquals(16, chapters.get(1).getId().length());

        // Removal is also asynchronous, so the test waits for the shelf to empty.
        module.removeShelf(book("1001"));
        waitFor(() -> shelf(module).isEmpty());
    }

    @Test
    public void unknownBookGivesAnEmptyCatalogue() throws Exception {
        initialisedModule();
        // Book 9999 is not served; the catalogue Single yields an empty list, where an error would
        // make blockingGet throw.
        assertTrue(RemoteRepository.getInstance().getBookChapters("9999").blockingGet().isEmpty());
    }

    @Test
    public void shelfCallsBeforeInitModuleShowToastAndDoNothing() throws Exception {
        MainModule module = module();
        // getShelfList works before init and answers an empty array.
        assertEquals(new JSONArray(), shelf(module));
        module.addShelf(book("1001"));
        assertEquals("请先初始化插件", ShadowToast.getTextOfLatestToast());
        // A book saved directly to the repository must survive removeShelf, because shelf changes
        // before init are ignored.
        CollBookBean kept = new CollBookBean();
        kept.set_id("1002");
        BookRepository.getInstance().saveCollBook(kept);
        module.removeShelf(book("1002"));
        assertEquals(1, shelf(module).size());
        assertEquals("1002", shelf(module).getJSONObject(0).getString("BID"));
    }
}
