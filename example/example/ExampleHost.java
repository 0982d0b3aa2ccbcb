/*
 * Drives the reader plug-in under Robolectric as a JUnit test, in the order a Weex host would, and
 * prints each result. It initialises MainModule from system properties and adds a book to the
 * shelf. It then opens ReadActivity from the intent gotoReader starts and closes it so the
 * last-read time is saved, removes the book, and finally runs ExampleLiveness.detect on the same
 * activity. Many steps finish off the calling thread, so each one is followed by await, which
 * idles the main looper until a condition on BookRepository or the page view holds.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.dorlebex.hyplugin_reader.MainModule;
import cn.dorlebex.hyplugin_reader.R;
import cn.dorlebex.hyplugin_reader.local.BookRepository;
import cn.dorlebex.hyplugin_reader.ui.ReadActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The example host: does the Weex host's part (a WXSDKInstance on an Activity, MainModule and LivenessWXModule, the
 * calls with the script side's JSON) and prints what comes back. Robolectric plays Android, so
 * JUnit runs it; example/run starts it against the book server stand-in. It is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** Lets the main looper run until the plug-in's background work has answered. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of 20 ms (about 10 s) without throwing, so a condition that
        // never holds only shows up in the printed output.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Runs the callbacks that other threads posted to the main looper, which is where
            // Robolectric delivers UI work.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The steps must run in this order: the shelf must hold the book before it is read, and it
     * must be removed before the shelf is listed as empty.
     */
    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it can host the SDK
        // instance and start activities for result.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainModule reader = new MainModule();
        // Assigns the instance the Weex host would set, tied to the activity above.
        reader.mWXSDKInstance = new WXSDKInstance(activity);
        // The same property is used both as the module's PrivateKey and as the book's key field.
        String key = System.getProperty("book.key");

        // Relaxed JSON with single quotes and bare keys. An unset property makes
        // System.getProperty return null, which string concatenation writes in as the text "null".
        reader.initModule(JSON.parseObject("{api:'" + System.getProperty("book.api") + "', iv:'"
                + System.getProperty("book.iv") + "', publicKey:'', PrivateKey:'" + key
                + "', minReadTime:10, maxReadTime:60, validReadTime:30}"));
        JSONObject book = JSON.parseObject("{key:'" + key + "', bookID:'1001', author:'林溪', chapterNum:3,"
                + " cover:'cover.png', intro:'山中小记', bookName:'山居笔记', isShelf:true, readChapterPosition:1}");
        reader.addShelf(book);
        // Listing right after addShelf could miss the book, so this waits until the shelf file
        // holds an entry.
        await(() -> !BookRepository.getInstance().getCollBooks().isEmpty());
        reader.getShelfList(data -> System.out.println("getShelfList -> " + data));

        reader.gotoReader(book);
        // The shadow records the intent gotoReader started for result, which is then used to build
        // the real reading screen.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup() runs ReadActivity.onCreate, which requests the catalogue and then opens the
        // start chapter.
        ActivityController<ReadActivity> screen = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        TextView page = screen.get().findViewById(R.id.read_tv_page);
        // Ends once the page shows chapter text or the error text instead of the loading string.
        await(() -> !page.getText().toString().equals(screen.get().getString(R.string.read_loading)));
        System.out.println("ReadActivity shows -> " + page.getText());
        // pause() runs onPause, which stamps lastRead on a shelf book and saves it in the
        // background; destroy() detaches the presenter.
        screen.pause().stop().destroy();
        // Waits for that background save, so the next listing includes the last-read time.
        await(() -> BookRepository.getInstance().getCollBooks().get(0).getLastRead() != null);
        reader.getShelfList(data -> System.out.println("getShelfList -> " + data));

        reader.removeShelf(book);
        // Removal also deletes the book's cached chapter folder, and this waits for the shelf file
        // to be empty.
        await(() -> BookRepository.getInstance().getCollBooks().isEmpty());
        reader.getShelfList(data -> System.out.println("getShelfList -> " + data));

        ExampleLiveness.detect(activity);
    }
}
