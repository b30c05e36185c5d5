/*
 * Shows one product manual as a single scrollable HTML page in a WebView, with a side drawer
 * index, a seek bar for scroll position, a search overlay and sharing of a PDF link. onCreate
 * finds the manual from the intent extras and attaches sub-indices to each top-level index. It
 * then builds mMap from HTML anchor ids to index positions and renders every index into one page
 * by filling the web/template.html asset. Drawer taps, search results and in-page links all end in
 * a JavaScript move_to call that targets the idx_N header div emitted for list position N. The
 * seek bar sends 0–99 to scroll_pane, and mIsTracking keeps page scroll reports from moving the
 * thumb while the user drags it. A per-index RecyclerView adapter with its own anchor map and
 * template rendering is also defined.
 */
package com.jaldelia.app.manual;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldelia.app.R;
import com.jaldelia.app.TitledActivity;
import com.jaldelia.app.analytics.AnalyticsManager;
import com.jaldelia.app.api.TexecomApi;
import com.jaldelia.app.manual.product.ProductManager;
import com.jaldelia.app.translations.TranslationManager;
import com.jaldelia.app.user.AccountManager;
import com.jaldelia.app.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.util.ShareUtils;

public class SpecsManualActivityEx2 extends TitledActivity {
    private static final String TAG = "SpecsManualActivityEx2";
    /**
     * Intent extra keys: the product id is read as a long and the manual id as an int, and the
     * product name is read only when a manual is found.
     */
    public static String BUNDLE_MANUAL_ID = "manual_id";
    public static String BUNDLE_PRODUCT_ID = "product_id";
    public static String BUNDLE_PRODUCT_NAME = "product_name";

    private String mProductName;
    private Manual mManual;
    private RecyclerView mRecyclerView;
    private TextView mHeaderTitleView;
    private DrawerLayout mDrawerLayout;
    private View mNavBackView;
    private IndexAdapter indexAdapter;
    private WebView mWeb;

    private ManualSearchFragment mSearchFragment;

    private AppCompatSeekBar mSeekBar;
    private TextView mPageNumberInfoView;
    /**
     * True while the user's finger is on the seek bar; scrollWeb reads it so page-driven progress
     * updates do not move the thumb mid-drag.
     */
    private AtomicBoolean mIsTracking;

    /**
     * Maps an anchor id, without a leading '#', to the position in mManual.getIndexes() of the
     * index whose text declares it; filled by findAnchors and read by findLink.
     */
    private Map<String, Integer> mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_specs_manual_cont);

        mMap = new HashMap<>();
        mRecyclerView = findViewById(R.id.list);
        mSeekBar = findViewById(R.id.pageSeekBar);
        mPageNumberInfoView = findViewById(R.id.pageNumberInfoView);
        mHeaderTitleView = findViewById(com.jaldelia.app.R.id.headerTitleView);
        mDrawerLayout = findViewById(com.jaldelia.app.R.id.drawerLayout);
        mNavBackView = findViewById(R.id.navBackView);
        mWeb = findViewById(R.id.web);
        mIsTracking = new AtomicBoolean(false);

        // The list view is kept hidden because the whole manual is rendered in the single WebView
        // instead.
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }

        Bundle args = getIntent().getExtras();
        if (args != null) {
            long productId = args.getLong(BUNDLE_PRODUCT_ID);
            // Defaults to -1 when the extra is absent, so the loop below matches only a manual
            // whose id is -1.
            int manualId = args.getInt(BUNDLE_MANUAL_ID, -1);
            for (Manual manual : ProductManager.INSTANCE.loadProduct(productId).getManuals()) {
                if (manual.getId() == manualId) {
                    mManual = manual;
                    break;
                }
            }

            // finish() alone does not stop onCreate, so the return keeps the rest of setup from
            // running without a manual.
            if (mManual == null) {
                Log.e(TAG, "Manual does not exist!");
                finish();
                return;
            }

            mProductName = args.getString(BUNDLE_PRODUCT_NAME);
            setTitle(mManual.getName(), 1);
        }

        // Sub-indices have to be attached before the drawer adapter is built, because its click
        // handler chooses between drilling down and jumping by whether getSubIndices() is empty.
        for (Manual.Index index : mManual.getIndexes()) {
            index.setSubIndices(findSubIndexes(index));
        }
        // Positions stored here line up with the idx_N ids from makeHtml because both walk the
        // same full index list in the same order.
        findAnchors(mManual.getIndexes());

        findViewById(R.id.downloadManualView).setOnClickListener(v -> {
            getManualLink(mManual.getId());
        });

        findViewById(R.id.searchImage).setOnClickListener(v -> {
            openSearchFragment(true);
        });

        findViewById(R.id.searchResultLabel).setOnClickListener(v -> {
            openSearchFragment(false);
        });

        findViewById(R.id.navOpenImage).setOnClickListener(v -> {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        });

        findViewById(R.id.navCloseImageView).setOnClickListener(v -> {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        });

        // The toggle has no toolbar and its indicator is disabled, so it only serves as a drawer
        // listener; opening and closing is done by the image buttons.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, 0, 0);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();

        RecyclerView recyclerView = findViewById(R.id.navIndexRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The drawer starts with top-level indexes only. Tapping a leaf jumps to it, using
        // getIndexPosition to turn it into a full-list position, because the adapter's list is
        // filtered. Tapping a parent swaps the list to its children and shows the back view.
        indexAdapter = new IndexAdapter(filterParentIndices(), (indices, index, position) -> {
            if (index.getSubIndices().isEmpty()) {
                onIndexSelected(getIndexPosition(index));
            } else {
                indexAdapter.setItems(index.getSubIndices());
                indexAdapter.notifyDataSetChanged();
                mNavBackView.setVisibility(View.VISIBLE);
            }
            return null;
        });

        recyclerView.setAdapter(indexAdapter);
        // Back restores the top-level list; INVISIBLE rather than GONE keeps the header layout
        // from shifting.
        mNavBackView.setOnClickListener(v -> {
            indexAdapter.setItems(filterParentIndices());
            indexAdapter.notifyDataSetChanged();
            mNavBackView.setVisibility(View.INVISIBLE);
        });

        // Progress 0–99 is passed straight to scroll_pane, and updateSeekBar uses the same 99
        // scale for page positions.
        mSeekBar.setMax(99);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags drive the page; progress set by scrollWeb or updateSeekBar would
                // otherwise be echoed back into scroll_pane.
                if (fromUser) {
                    String jsFunction = "javascript:scroll_pane(%d)";
                    jsFunction = String.format(jsFunction, progress);
                    mWeb.loadUrl(jsFunction);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsTracking.set(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsTracking.set(false);
            }
        });

        // The fragment is taken from the layout by id and cast; the Kotlin callbacks return null
        // in place of Unit.
        mSearchFragment = (ManualSearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchFragment);
        mSearchFragment.setOnCancelClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                closeSearchFragment();
                return null;
            }
        });

        mSearchFragment.setOnSearchItemClickListener(new Function1<ManualSearchItem, Unit>() {
            @Override
            public Unit invoke(ManualSearchItem manualSearchItem) {
                onSearchItemClicked(manualSearchItem);
                return null;
            }
        });
        // Search gets the full index list, so a result's getIndex() is a position in it and
        // matches the idx_N header ids.
        mSearchFragment.setPages(mManual.getIndexes());
        if(null != mWeb) {
            String htmlString = makeHtml(mManual);
            mWeb.getSettings().setJavaScriptEnabled(true);
            mWeb.getSettings().setDefaultFontSize(10);
            mWeb.getSettings().setUseWideViewPort(false);
            mWeb.getSettings().setSupportZoom(true);
            mWeb.setVerticalScrollBarEnabled(true);
            mWeb.setWebChromeClient(new WebChromeClient());
            mWeb.setWebViewClient(new MyWebViewClient());
            mWeb.addJavascriptInterface(new WebJsInterface2(this, this), "Android");
            mWeb.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "");
        }
        // Only on first creation is the bar reset to 0 with the label "1 of N"; on recreation this
        // step is skipped.
        if (savedInstanceState == null) {
            updateSeekBar(0);
        }
    }

    // call back JavaScript
    public void selectId(String anchorName) {
        // Marked as the JavaScript callback; an anchor name coming from the page is resolved
        // through mMap by findLink.
        findLink(anchorName);
    }

    /**
     * pos is used directly as seek progress, so it is expected on the same 0–99 scale as the bar.
     */
    public void scrollWeb(int pos){
        if (!mIsTracking.get()) {
            mSeekBar.setProgress(pos);
        }
    }

    /**
     * One leading '#' is stripped, and empty or unmapped anchors are ignored. Example: "#sec3"
     * with mMap {sec3→5} loads javascript:move_to('idx_5'). The load is posted to the WebView
     * because JavaScript interface calls arrive off the UI thread.
     */
    public void findLink(String anchorName) {
        String id;
        if (!TextUtils.isEmpty(anchorName)) {
            id = anchorName;
            if (anchorName.startsWith("#")) {
                id = anchorName.substring(1);
            }
            if ((mMap != null) && (mMap.containsKey(id))) {
                String stringSrc = "javascript:move_to('idx_%d')";
                final String src = String.format(stringSrc, mMap.get(id));
                mWeb.post(() -> mWeb.loadUrl(src));
            }
        }
    }

    /**
     * Clears mMap and records every double-quoted id="…" value in each index's string content
     * against that index's position. When an anchor repeats in a different index, the later index
     * overwrites the earlier one. Table content is not scanned, and the returned value is 0 in
     * every case.
     */
    public int findAnchors(List<Manual.Index> data){
        int result = 0;
        String text;
        mMap.clear();
        for (int itemCount=0; itemCount<data.size();itemCount++) {
            for (Manual.ContentBlock contentBlock: data.get(itemCount).getContentBlocks()){
                for (Manual.Content content : contentBlock.getContent()) {
                    if(content instanceof Manual.StringContent) {
                        Manual.StringContent stringContent = (Manual.StringContent) content;
                        text = stringContent.getContent();
                        if (!TextUtils.isEmpty(text)){
                            int idIndex, endIndex;
                            // Trace for text <a id="a1"></a><p id="a2">: the first match plus 4
                            // lands on 'a', the next quote ends "a1", and the search resumes after
                            // that quote to find "a2". Single-quoted ids such as id='x' are not
                            // matched.
                            idIndex = text.indexOf("id=\"");
                            if (idIndex > -1){
                                while (idIndex != -1){
                                    idIndex += 4;
                                    endIndex = text.indexOf("\"", idIndex);
                                    if (endIndex != -1) {
                                        String anchor = text.substring(idIndex,endIndex);
                                        if (mMap.containsKey(anchor)) {
                                            if (mMap.get(anchor) != itemCount) {
                                                mMap.put(anchor, itemCount);
                                                Log.i("XXX", "Map kolize: " + anchor);
                                            }
                                        }
                                        else {
                                            mMap.put(anchor, itemCount);
                                            Log.i("XXX", "Map: " + anchor);
                                        }
                                    }
                                    // A value with no closing quote ends the scan of this string,
                                    // since no later position is known to search from.
                                    if (endIndex == -1) break;
                                    idIndex = text.indexOf("id=\"",(endIndex+1));
                                }
                            }
                        }
                    }
                    if(content instanceof Manual.TableContent) {
                        Manual.TableContent tableContent = (Manual.TableContent) content;
                        // TODO maybe we have to find anchors somewhere in table too it is HTML text
                    }
                }
            }
        }
        return result;
    }

    /**
     * Emits one header div per index with id idx_N, where N is its list position: orange for
     * sub-indices and grey for top-level ones. Each content block follows as a div of text, image
     * and table rows. Returns the template with %content% replaced, or an empty string when there
     * are no indexes or the asset cannot be read.
     */
    public String makeHtml(Manual aManual) {
        StringBuilder builder = new StringBuilder();
        String result = "";
        List<Manual.Index> manualItems = aManual.getIndexes();
        int itemCount = 0;

        if (manualItems != null && manualItems.size() > 0) {
            for (Manual.Index item : manualItems) {
                List<Manual.ContentBlock> contents = item.getContentBlocks();

                if(item.getSubindex()) {
                    // "#FBB03C" light orange
                    builder.append(String.format("<div id='idx_" + itemCount + "' style='background:#FBB03C;padding: 2px 0px 2px 16px;margin-top:4px;margin-bottom:4px;margin-left:0px;'>%s</div>\n", (item.getIndex() + " " + item.getName())));
                } else {
                    // Grey colored header
                    builder.append(String.format("<div id='idx_" + itemCount + "' style='background:#A6A8AA;padding: 2px 0px 2px 16px;margin-top:4px;margin-bottom:4px;margin-left:0px;'>%s</div>\n", (item.getIndex() + " " + item.getName())));
                }

                for (Manual.ContentBlock contentBlock : contents) {
                    builder.append("<div>");
                    for (Manual.Content content : contentBlock.getContent()) {
                        if (content instanceof Manual.StringContent) {
                            Manual.StringContent stringContent = (Manual.StringContent) content;
                            // String content is inserted as raw HTML, which is why its own id
                            // attributes and links exist in the page for findAnchors and selectId.
                            builder.append(String.format("<div class=\"text_row\" style=\"\">\n%s</div>\n", stringContent.getContent()));
                        }

                        if (content instanceof Manual.ImageContent) {
                            Manual.ImageContent imageContent = (Manual.ImageContent) content;
                            // %% yields a literal 95% after formatting. All three %s slots take
                            // the same link, for the image and both tap-to-expand handlers.
                            String imageRow = "<div class=\"image_row\" style=\"min-height:56px;\">\n" +
                                    "   <img src='%s' style='width:95%%;min-height:56px;' style='display:block;margin:0 auto;' onclick=\"showImage('%s','');\"></img>\n" +
                                    "   <img class=\"expand\" height=\"36\" width=\"36\" src=\"file:///android_asset/web/expand_image1.png\" onclick=\"showImage('%s','');\" ></img>\n" +
                                    "</div>\n";
                            // Icons render at a fixed 80px with no expand button; the two extra %s
                            // slots sit in HTML comments so the same three-argument format call
                            // still fits.
                            if(imageContent.isIcon() == 1)
                                 imageRow = "<div class=\"image_row\" style=\"\">\n" +
                                    "   <img src='%s' style='width:80px;'></img>\n" +
                                    "   <!-- %s -->\n" +
                                    "   <!-- %s -->\n" +
                                    "</div>\n";

                            String imgSrc = imageContent.getContent().getLink();
                            builder.append(String.format(imageRow, imgSrc, imgSrc, imgSrc));
                        }

                        if (content instanceof Manual.TableContent) {
                            String strContent;
                            Manual.TableContent tableContent = (Manual.TableContent) content;
                            strContent = tableContent.getContent();
                            // Empty table content adds no row.
                            if(! TextUtils.isEmpty(strContent))
                                builder.append(String.format("<div class=\"text_row\">%s</div>\n", strContent));
                        }

                    }
                    builder.append("</div>\n");
                }
                // Counted for every index, sub-index or not, so N stays equal to the list position
                // used by getIndexPosition, mMap and search.
                itemCount++;
            }

            // If the template cannot be read, the error is logged and result stays the empty
            // string.
            try{
                String strFullHTML = builder.toString();
                result = Utils.readAssets(this,"web/template.html");
                result = result.replace("%content%",strFullHTML);
            } catch (Exception e){
                Log.i("XXX","assets",e);
            }
        }
        return result;
    }

    /**
     * Returning false lets the WebView handle every navigation itself rather than handing it to
     * another app.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }
    }

    /**
     * Top-level indexes are kept in their original order for the drawer's first level.
     */
    private List<Manual.Index> filterParentIndices() {
        List<Manual.Index> result = new ArrayList<>();
        for (Manual.Index index : mManual.getIndexes()) {
            if (!index.getSubindex()) {
                result.add(index);
            }
        }

        return result;
    }

    /**
     * Groups by the number before the first dot. Example: parent "3" gives level 3; sub-indices
     * "3.1" and "3.2.1" are both returned in one flat list, while "13.1" is not, since the
     * comparison is numeric. parseInt throws NumberFormatException when a leading segment is not
     * an integer.
     */
    private List<Manual.Index> findSubIndexes(Manual.Index parentIndex) {
        List<Manual.Index> result = new ArrayList<>();
        if (parentIndex.getSubindex()) return result; //Let's make sure it's really a parent
        int parentLevel = Integer.parseInt(parentIndex.getIndex().split("\\.")[0]);
        for (Manual.Index index : mManual.getIndexes()) {
            String[] indexLevels = index.getIndex().split("\\.");
            if (index.getSubindex() && parentLevel == Integer.parseInt(indexLevels[0])) {
                result.add(index);
            }
        }

        return result;
    }

    /**
     * Matches on the index label string, returning the first match's position; 0 when nothing
     * matches, so the jump goes to the top.
     */
    private int getIndexPosition(Manual.Index searchedIndex) {
        int result = 0;
        int counter = 0;
        for (Manual.Index index : mManual.getIndexes()) {
            if (index.getIndex().equals(searchedIndex.getIndex())) {
                result = counter;
                break;
            }
            counter++;
        }

        return result;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateSeekBar(int pageIndex) {
        // Example: 11 indexes and page 5 give 5*99/10 = 49 with integer division, and the label "6
        // of 11". Math.max(1, …) avoids dividing by zero when there are one or no indexes.
        mSeekBar.setProgress(pageIndex * 99 / Math.max(1, mManual.getIndexes().size() - 1));
        mPageNumberInfoView.setText(String.format("%d of %d", pageIndex + 1, mManual.getIndexes().size()));
    }

    public void getManualLink(long manualId) {
        // The request runs on a background thread while a progress indicator covers the screen.
        new CallApiValue().execute(manualId);
    }

    /**
     * The search icon passes true to start a fresh query; the result label passes false to reopen
     * the previous query and its results.
     */
    public void openSearchFragment(boolean resetSearchText) {
        findViewById(R.id.searchFragmentContainer).setVisibility(View.VISIBLE);
        if (resetSearchText) {
            mSearchFragment.setSearchText("");
        }
        mSearchFragment.requestSearchFocus();
    }

    /**
     * The item's index is a full-list position, so it serves both as the idx_N target and as the
     * seek bar page.
     */
    private void onSearchItemClicked(ManualSearchItem searchItem) {

        String stringSrc = "javascript:move_to('idx_%d')";
        stringSrc = String.format(stringSrc, searchItem.getIndex());
        mWeb.loadUrl(stringSrc);

        updateSeekBar(searchItem.getIndex());
        closeSearchFragment();
    }

    private void closeSearchFragment() {
        findViewById(R.id.searchFragmentContainer).setVisibility(View.GONE);
        // The result label stays visible only while a query exists, so the user can return to
        // those results.
        if (mSearchFragment.getSearchText().isEmpty()) {
            findViewById(R.id.searchResultLabel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.searchResultLabel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * index is a position in the full list, matching the header id idx_N.
     */
    private void onIndexSelected(int index) {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);

        String stringSrc = "javascript:move_to('idx_%d')";
        stringSrc = String.format(stringSrc, index);
        mWeb.loadUrl(stringSrc);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker. The
     * request uses the current user's id and language code; success logs an analytics event and
     * shares the returned link, and failure shows the API error dialog.
     */
    public class CallApiValue extends AsyncTask<Long, Void, ApiResponse<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(null);
        }

        @Override
        protected ApiResponse<String> doInBackground(Long... manualIds) {
            long manualId = manualIds[0];
            String languageCode = TranslationManager.INSTANCE.getCurrentLanguageCode();
            return TexecomApi.INSTANCE.getManualPdfUrl(AccountManager.INSTANCE.getUser().getId(), manualId, languageCode);
        }

        @Override
        protected void onPostExecute(ApiResponse<String> response) {
            hideProgress();
            if (response.isSuccess()) {
                AnalyticsManager.logEvent("Manual downloaded ready for sharing", "Manual Downloaded", mManual.getName());
                String linkAddress = response.getData();
                ShareUtils.shareWebsite(SpecsManualActivityEx2.this, linkAddress);
            } else {
                ActivityUtils.showApiCallErrorDialog(SpecsManualActivityEx2.this, response);
            }
        }
    }

    /**
     * Renders one row per index, each with its own WebView filled from the template with just that
     * index's content, and keeps a separate anchor map that setData rebuilds.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<Manual.Index> mDataset;
        private Handler mHandler;
        private Map<String, Integer> mMap;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public WebView mWeb;
            public TextView mTextView;

            public MyViewHolder(ViewGroup v) {
                super(v);
                mTextView = v.findViewById(R.id.titleTextViewEx);
                mWeb = v.findViewById(R.id.webEx);
            }
        }

        public MyAdapter(List<Manual.Index> myDataset) {
            if (myDataset == null) {
                mDataset = new ArrayList<>();
            } else {
                mDataset = myDataset;
            }
            mMap = new HashMap<>();
            // A no-argument Handler binds to the looper of the thread that creates the adapter.
            mHandler = new Handler();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manual_page_ex, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String htmlResult="";
            Manual.Index index = getData(position);
            List<Manual.ContentBlock> contents = index.getContentBlocks();

            holder.mTextView.setText(index.getIndex() + " " + index.getName());

            if(index.getSubindex()) {
                // #FBB03C light orange
                holder.mTextView.setBackgroundColor(Color.parseColor("#FBB03C"));
            } else {
                // Grey colored header
                holder.mTextView.setBackgroundColor(ContextCompat.getColor(SpecsManualActivityEx2.this, R.color.textGray));
            }

            StringBuilder builder = new StringBuilder();
            for (Manual.ContentBlock contentBlock : contents) {
                builder.append("<div>");
                for (Manual.Content content : contentBlock.getContent()) {
                    if (content instanceof Manual.StringContent) {
                        Manual.StringContent stringContent = (Manual.StringContent) content;
                        builder.append(String.format("<div class=\"text_row\" style=\"\">\n%s</div>\n", stringContent.getContent()));
                    }

                    if (content instanceof Manual.ImageContent) {
                        Manual.ImageContent imageContent = (Manual.ImageContent) content;
                        // Same row markup as makeHtml except a 36px minimum height on the row and
                        // none on the image.
                        String imageRow = "<div class=\"image_row\" style=\"min-height: 36px;\">\n" +
                                "   <img src='%s' style='width:95%%;' style='display:block;margin:0 auto;' onclick=\"showImage('%s','');\"></img>\n" +
                                "   <img class=\"expand\" height=\"36\" width=\"36\" src=\"file:///android_asset/web/expand_image1.png\" onclick=\"showImage('%s','');\" ></img>\n" +
                                "</div>\n";
                        if(imageContent.isIcon() == 1)
                            imageRow = "<div class=\"image_row\" style=\"\">\n" +
                                    "   <img src='%s' style='width:80px;'></img>\n" +
                                    "   <!-- %s -->\n" +
                                    "   <!-- %s -->\n" +
                                    "</div>\n";

                        String imgSrc = imageContent.getContent().getLink();
                        builder.append(String.format(imageRow, imgSrc, imgSrc, imgSrc));
                    }

                    if (content instanceof Manual.TableContent) {
                        String strContent;
                        Manual.TableContent tableContent = (Manual.TableContent) content;
                        strContent = tableContent.getContent();
                        if(! TextUtils.isEmpty(strContent))
                            builder.append(String.format("<div class=\"text_row\">\n%s</div>\n", strContent));
                    }
                }
                builder.append("</div>");
            }
            try{
                String strFullHTML = builder.toString();
                htmlResult = readAssets("web/template.html");
                htmlResult = htmlResult.replace("%content%",strFullHTML);
            } catch (Exception e){
                Log.i("XXX","assets",e);
            }

            holder.mWeb.getSettings().setJavaScriptEnabled(true);
            holder.mWeb.getSettings().setDefaultFontSize(10);
            holder.mWeb.getSettings().setUseWideViewPort(false);
            holder.mWeb.getSettings().setSupportZoom(true);
            holder.mWeb.setVerticalScrollBarEnabled(true);
            holder.mWeb.setWebChromeClient(new WebChromeClient());
            holder.mWeb.setWebViewClient(new MyWebViewClient());

            holder.mWeb.addJavascriptInterface(new WebJsInterface2(SpecsManualActivityEx2.this, SpecsManualActivityEx2.this), "Android");
            holder.mWeb.loadDataWithBaseURL("", htmlResult, "text/html", "UTF-8", "");
        }

        /**
         * Lines are joined without their line breaks, so the template's newlines are dropped; the
         * reader is closed only when reading finishes without an exception.
         */
        public String readAssets(String filename) throws Exception {
            StringBuilder buf=new StringBuilder();
            InputStream json=getAssets().open(filename);
            BufferedReader in=
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str=in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            return buf.toString();
        }

        @Override
        public int getItemCount() {
            if (mDataset == null) {
                return 0;
            } else {
                return mDataset.size();
            }
        }

        /**
         * The anchor map is rebuilt before the refresh so positions match the new list.
         */
        public void setData(List<Manual.Index> dataList) {
            mDataset = dataList;
            findAnchors(dataList);
            notifyDataSetChanged();
        }

        /**
         * Same scan as the activity's findAnchors, with the same rules for duplicates and
         * unterminated ids, but it fills the adapter's own mMap.
         */
        public int findAnchors(List<Manual.Index> data){
            int result = 0;
            String text;
            mMap.clear();
            for (int itemCount=0; itemCount<data.size();itemCount++) {
                for (Manual.ContentBlock contentBlock: data.get(itemCount).getContentBlocks()){
                    for (Manual.Content content : contentBlock.getContent()) {
                        if(content instanceof Manual.StringContent) {
                            Manual.StringContent stringContent = (Manual.StringContent) content;
                            text = stringContent.getContent();
                            if (!TextUtils.isEmpty(text)){
                                int idIndex, endIndex;
                                idIndex = text.indexOf("id=\"");
                                if (idIndex > -1){
                                    while (idIndex != -1){
                                        idIndex += 4;
                                        endIndex = text.indexOf("\"", idIndex);
                                        if (endIndex != -1) {
                                            String anchor = text.substring(idIndex,endIndex);
                                            if (mMap.containsKey(anchor)) {
                                                if (mMap.get(anchor) != itemCount) {
                                                    mMap.put(anchor, itemCount);
                                                    Log.i("XXX", "Map kolize: " + anchor);
                                                }
                                            }
                                            else {
                                                mMap.put(anchor, itemCount);
                                                Log.i("XXX", "Map: " + anchor);
                                            }
                                        }
                                        if (endIndex == -1) break;
                                        idIndex = text.indexOf("id=\"",(endIndex+1));
                                    }
                                }
                            }
                        }
                        if(content instanceof Manual.TableContent) {
                            Manual.TableContent tableContent = (Manual.TableContent) content;
                            // TODO maybe we have to find anchors somewhere in table too it is HTML text
                        }
                    }
                }
            }
            return result;
        }

        public Manual.Index getData(int position) {
            // Returns null when there is no dataset; an out-of-range position throws from
            // List.get.
            return mDataset != null ? mDataset.get(position) : null;
        }
    }
}
