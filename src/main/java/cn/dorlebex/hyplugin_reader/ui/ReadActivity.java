/*
 * Reading screen for one book taken from the Intent. onCreate builds the catalogue list and the
 * style strip, then asks ReadPresenter for the catalogue. showCategory turns that catalogue into
 * TxtChapters and opens the start chapter. openChapter shows cached text from BookRepository or
 * asks the presenter to download it, and finishChapter reads the cache again once the download is
 * done. mChapterPos links these steps, and when the book came from the shelf, onPause stamps the
 * last-read time and saves the book.
 */
package cn.dorlebex.hyplugin_reader.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dorlebex.hyplugin_reader.R;
import cn.dorlebex.hyplugin_reader.adapter.BaseListAdapter;
import cn.dorlebex.hyplugin_reader.adapter.CategoryAdapter;
import cn.dorlebex.hyplugin_reader.adapter.PageStyleAdapter;
import cn.dorlebex.hyplugin_reader.bean.BookChapterBean;
import cn.dorlebex.hyplugin_reader.bean.CollBookBean;
import cn.dorlebex.hyplugin_reader.event.ReadContract;
import cn.dorlebex.hyplugin_reader.local.BookRepository;
import cn.dorlebex.hyplugin_reader.presenter.ReadPresenter;
import cn.dorlebex.hyplugin_reader.ui.page.PageStyle;
import cn.dorlebex.hyplugin_reader.ui.page.TxtChapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 阅读页：目录、章节内容与页面样式
 */
public class ReadActivity extends Activity implements ReadContract.View {
    /**
     * Intent extra keys. The book extra is required, since onCreate reads its title straight away.
     */
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";
    public static final String EXTRA_IS_COLLECTED = "extra_is_collected";
    public static final String EXTRA_CHAPTER_POSITION = "read_chapter_position";

    private ScrollView mSvPage;
    private TextView mTvPage;
    private ListView mLvCategory;
    private RecyclerView mRvBg;

    private ReadPresenter mPresenter;
    private CategoryAdapter mCategoryAdapter;
    private PageStyleAdapter mPageStyleAdapter;
    private CollBookBean mCollBook;
    /**
     * True when the book was opened from the shelf; only then does onPause save it.
     */
    private boolean isCollected;
    /**
     * Index into mChapterList of the chapter on screen. It starts from the Intent extra and
     * defaults to 0.
     */
    private int mChapterPos;
    /**
     * The catalogue as TxtChapters, handed to mCategoryAdapter and indexed by row position.
     */
    private final List<TxtChapter> mChapterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // A missing extra leaves mCollBook null, and setTitle below then throws.
        mCollBook = (CollBookBean) getIntent().getSerializableExtra(EXTRA_COLL_BOOK);
        isCollected = getIntent().getBooleanExtra(EXTRA_IS_COLLECTED, false);
        mChapterPos = getIntent().getIntExtra(EXTRA_CHAPTER_POSITION, 0);
        setTitle(mCollBook.getTitle());

        mSvPage = findViewById(R.id.read_sv_page);
        mTvPage = findViewById(R.id.read_tv_page);
        mLvCategory = findViewById(R.id.read_lv_category);
        mRvBg = findViewById(R.id.read_setting_rv_bg);

        mCategoryAdapter = new CategoryAdapter();
        mLvCategory.setAdapter(mCategoryAdapter);
        // Tapping a catalogue row hides the list and opens the chapter at that position.
        mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLvCategory.setVisibility(View.GONE);
                openChapter(position);
            }
        });

        mPageStyleAdapter = new PageStyleAdapter();
        List<Drawable> drawables = new ArrayList<>();
        // One swatch per PageStyle in declaration order, so a tapped row maps back with
        // PageStyle.values()[pos].
        for (PageStyle pageStyle : PageStyle.values()) {
            drawables.add(new ColorDrawable(ContextCompat.getColor(this, pageStyle.getBgColor())));
        }
        mPageStyleAdapter.setPageStyleChecked(PageStyle.BG_0);
        mPageStyleAdapter.refreshItems(drawables);
        mPageStyleAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                setPageStyle(PageStyle.values()[pos]);
            }
        });
        mRvBg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvBg.setAdapter(mPageStyleAdapter);
        // Applies BG_0's colours before the user picks a style, matching the swatch marked as
        // checked above.
        setPageStyle(PageStyle.BG_0);

        // The category and setting buttons each toggle their panel between shown and gone.
        findViewById(R.id.read_tv_category).setOnClickListener(v -> toggle(mLvCategory));
        findViewById(R.id.read_tv_setting).setOnClickListener(v -> toggle(mRvBg));

        mPresenter = new ReadPresenter();
        // The view is attached before the first load and detached in onDestroy.
        mPresenter.attachView(this);
        mPresenter.loadCategory(mCollBook.get_id());
    }

    private void toggle(View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void setPageStyle(PageStyle pageStyle) {
        mSvPage.setBackgroundColor(ContextCompat.getColor(this, pageStyle.getBgColor()));
        mTvPage.setTextColor(ContextCompat.getColor(this, pageStyle.getFontColor()));
    }

    @Override
    public void showCategory(List<BookChapterBean> bookChapterList) {
        // Stored on the book, so onPause saves the catalogue along with the shelf entry.
        mCollBook.setBookChapters(bookChapterList);
        mChapterList.clear();
        for (BookChapterBean bean : bookChapterList) {
            TxtChapter chapter = new TxtChapter();
            chapter.setCID(bean.getCID());
            chapter.setChaptername(bean.getChapterName());
            mChapterList.add(chapter);
        }
        mCategoryAdapter.refreshItems(mChapterList);
        // 目录为空（请求失败）时不打开章节
        if (mChapterPos < mChapterList.size()) {
            // Example: start position 1 with three chapters opens mChapterList[1], while a
            // position of 3 or more leaves the page as it is.
            openChapter(mChapterPos);
        }
    }

    /**
     * 打开章节：有缓存直接显示，否则从网络加载；同时上传阅读记录
     */
    private void openChapter(int pos) {
        // Set first because finishChapter later uses mChapterPos to find which title to read from
        // the cache.
        mChapterPos = pos;
        mCategoryAdapter.setChapter(pos);
        TxtChapter chapter = mChapterList.get(pos);
        // The reading record is sent on every open, whether or not the text is cached.
        mPresenter.updataTaskScroll(mCollBook.get_id(), chapter.getCID());
        // The cache is keyed by chapter name, not by CID.
        String content = BookRepository.getInstance().getChapterInfo(mCollBook.get_id(), chapter.getChaptername());
        if (content != null) {
            showContent(content);
        } else {
            // Stays until finishChapter or errorChapter replaces it.
            mTvPage.setText(R.string.read_loading);
            // Only the opened chapter is requested, as a one-element list.
            mPresenter.loadChapter(mCollBook.get_id(), Collections.singletonList(chapter));
        }
    }

    private void showContent(String content) {
        mTvPage.setText(content);
        // Scrolls back to the top so a newly shown chapter starts at its first line.
        mSvPage.scrollTo(0, 0);
    }

    @Override
    public void finishChapter() {
        // Reads the cache again instead of taking text from the presenter, and if nothing was
        // saved, the error text is shown.
        String content = BookRepository.getInstance()
                .getChapterInfo(mCollBook.get_id(), mChapterList.get(mChapterPos).getChaptername());
        if (content != null) {
            showContent(content);
        } else {
            errorChapter();
        }
    }

    @Override
    public void errorChapter() {
        mTvPage.setText(R.string.read_load_error);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 书架上的书离开时记下最后阅读时间
        if (isCollected) {
            // Formatted with Locale.CHINA in the device's default time zone.
            mCollBook.setLastRead(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            // Saved off the main thread, replacing the shelf entry with the same _id, including
            // the catalogue set in showCategory.
            BookRepository.getInstance().saveCollBookWithAsync(mCollBook);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        mPresenter.detachView();
    }
}
