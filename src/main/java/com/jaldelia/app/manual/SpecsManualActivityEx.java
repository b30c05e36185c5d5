/*
 * Shows a product manual as a vertical list of pages, where each page is a WebView that renders
 * the page's content blocks through the HTML template asset. onCreate finds the manual by id among
 * the product's manuals, links each parent index to its numbered subindices, and wires up a
 * right-hand index drawer, a page seek bar, a search fragment and a download button. Every
 * navigation path scrolls the shared LinearLayoutManager to a page position, and the scroll
 * listener feeds the first visible position back into the seek bar and the "x of n" label. The
 * adapter maps HTML element ids to page positions so that in-page links can jump to the page
 * holding their target. The download button runs an AsyncTask that fetches a PDF link for the
 * manual and opens a share action for it.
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
import com.jaldelia.app.manual.product.ProductImage;
import com.jaldelia.app.manual.product.ProductManager;
import com.jaldelia.app.translations.TranslationManager;
import com.jaldelia.app.user.AccountManager;
import com.jaldelia.app.util.Logger;
import com.jaldelia.app.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.util.ShareUtils;

public class SpecsManualActivityEx extends TitledActivity {

    private static final String TAG = "SpecsManualActivityEx";

    /**
     * Intent extra keys the caller must fill: a long product id, an int manual id and the product
     * name; the manual is looked up by matching its id within that product.
     */
    public static String BUNDLE_PRODUCT_ID = "product_id";
    public static String BUNDLE_PRODUCT_NAME = "product_name";
    public static String BUNDLE_MANUAL_ID = "manual_id";
    /**
     * The main page list. Each row is one Manual.Index, with a title bar and a WebView for its
     * content.
     */
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private WebView mWeb;
    private AppCompatSeekBar mSeekBar;
    private TextView mPageNumberInfoView;
    private TextView mHeaderTitleView;
    private DrawerLayout mDrawerLayout;
    private View mNavBackView;
    /**
     * Feeds the drawer. It holds either the parent indices or the subindices of one parent,
     * depending on how far the user has drilled in.
     */
    private IndexAdapter indexAdapter;
    private ManualSearchFragment mSearchFragment;

    private String mProductName;
    /**
     * Selected from the product's manuals in onCreate. Almost every other method reads it, so the
     * activity cannot continue without it.
     */
    private Manual mManual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specs_manual_cont);
        mRecyclerView = findViewById(R.id.list);
        mWeb = findViewById(R.id.web);
        mSeekBar = findViewById(R.id.pageSeekBar);
        mPageNumberInfoView = findViewById(R.id.pageNumberInfoView);
        mHeaderTitleView = findViewById(com.jaldelia.app.R.id.headerTitleView);
        mDrawerLayout = findViewById(com.jaldelia.app.R.id.drawerLayout);
        mNavBackView = findViewById(R.id.navBackView);

        // The activity-level WebView is hidden; page content is shown in each row's own WebView
        // instead.
        if (mWeb != null) {
            mWeb.setVisibility(View.GONE);
        }

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            long prodId = intentExtras.getLong(BUNDLE_PRODUCT_ID);
            // Defaults to -1 when the extra is absent, so the loop below then matches only a
            // manual whose id is -1.
            int manualId = intentExtras.getInt(BUNDLE_MANUAL_ID, -1);
            List<Manual> manuals = ProductManager.INSTANCE.loadProduct(prodId).getManuals();

            for (Manual m : manuals) {
                if (m.getId() == manualId) {
                    mManual = m;
                    break;
                }
            }

            // Finishing and returning here is required, because everything after this point
            // dereferences mManual.
            if (mManual == null) {
                Log.e(TAG, "Manual does not exist!");
                finish();
                return;
            }

            mProductName = intentExtras.getString(BUNDLE_PRODUCT_NAME);
            setTitle(mManual.getName(), 1);

        }
        // Links the hierarchy before the drawer adapter is built, so that a parent with subindices
        // drills down instead of scrolling. For example, a parent "3" gets the subindices "3.1"
        // and "3.2".
        for (Manual.Index index : mManual.getIndexes()) {
            index.setSubIndices(findSubIndexes(index));
        }

        findViewById(R.id.downloadManualView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getManualLink(mManual.getId());
                    }
                });
        // The search icon opens search with an empty query. The result label, below, reopens it
        // keeping the previous query.
        findViewById(R.id.searchImage).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearchFragment(true);
                    }
                });
        findViewById(R.id.searchResultLabel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearchFragment(false);
                    }
                });
        findViewById(R.id.navOpenImage).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                });
        findViewById(R.id.navCloseImageView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                });

        // The toggle has no toolbar and its indicator is disabled, so it serves only as a drawer
        // listener synced to the drawer state; the drawer itself opens through navOpenImage.
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, mDrawerLayout, null, 0, 0);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.syncState();

        RecyclerView indexRecyclerView = findViewById(R.id.navIndexRecycler);
        indexRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        indexRecyclerView
                .addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The drawer starts on the top level, meaning only the indices that are not subindices.
        indexAdapter = new IndexAdapter(
                filterParentIndices(),
                (list, clicked, pos) -> {
                    // A leaf entry scrolls the page list to its position in the full index list
                    // and closes the drawer. A parent entry with children replaces the drawer list
                    // with those children and shows the back control.
                    if (clicked.getSubIndices().isEmpty()) {
                        SpecsManualActivityEx.this.onIndexSelected(getIndexPosition(clicked));
                    } else {
                        indexAdapter.setItems(clicked.getSubIndices());
                        indexAdapter.notifyDataSetChanged();
                        mNavBackView.setVisibility(View.VISIBLE);
                    }
                    return null;
                });
        indexRecyclerView.setAdapter(indexAdapter);
        // Back returns the drawer to the parent list. It uses INVISIBLE rather than GONE, so the
        // header layout keeps its space.
        mNavBackView.setOnClickListener(
                view -> {
                    indexAdapter.setItems(filterParentIndices());
                    indexAdapter.notifyDataSetChanged();
                    mNavBackView.setVisibility(View.INVISIBLE);
                });

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter(null);
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                mLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Keeps the seek bar and page label in step with manual scrolling.
        // findFirstVisibleItemPosition returns -1 (NO_POSITION) when no row is laid out, and that
        // value is skipped.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = mLayoutManager.findFirstVisibleItemPosition();
                if (position >= 0) updateSeekBar(position);
            }
        });

        // Setting the data also rebuilds the anchor-id map, so in-page links resolve against this
        // list.
        mAdapter.setData(mManual.getIndexes());

        // The seek bar's progress is a zero-based page position. With 10 pages, max is 9 and
        // progress runs from 0 to 9.
        mSeekBar.setMax(mManual.getIndexes().size() - 1);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags scroll the list. Programmatic setProgress calls from
                // updateSeekBar report fromUser as false, which stops scroll and seek-bar updates
                // from feeding back into each other.
                if (fromUser) mLayoutManager.scrollToPositionWithOffset(progress, 0);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // The fragment is looked up from the layout, so the layout must contain
        // R.id.searchFragment or the listener calls below fail.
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
        // Search results carry a page position in this same list. onSearchItemClicked passes that
        // position straight to the layout manager.
        mSearchFragment.setPages(mManual.getIndexes());
        // On a fresh start the label shows "1 of n". After a restore the scroll listener updates
        // it instead.
        if (savedInstanceState == null) {
            updateSeekBar(0);
        }
    }

    /**
     * Builds one HTML document for the whole manual, in the same block format that
     * onBindViewHolder uses per page. It substitutes the document for %content% in the template
     * and passes the UTF-8 bytes to Utils.saveFileInternal as "html.html". It returns an empty
     * string whatever happens, and an empty or null index list writes nothing.
     */
    public String makeHtml(Manual manual){

        StringBuilder webTemplate = new StringBuilder("");

        StringBuilder sbContent = new StringBuilder("");

        List<Manual.Index> indexes = manual.getIndexes();
        if (indexes != null && indexes.size() > 0){
            for (Manual.Index index : indexes) {
                List<Manual.ContentBlock> blocks = index.getContentBlocks();
                // Parent headings get a gray bar and subindex headings an orange one, matching the
                // title colors used in onBindViewHolder.
                String format = "<div style='background:#A6A8AA;margin-left:6px;margin-top:4px;margin-bottom:4px;padding:2px;'>%s</div>";
                if (index.getSubindex()){
                    format = "<div style='background:#FBB03C;margin-left:6px;margin-top:4px;margin-bottom:4px;padding:2px;'>%s</div>";
                }
                String titles = String.format(format, index.getIndex() + " " + index.getName());
                sbContent.append(titles);


                for (Manual.ContentBlock block : blocks) {
                    sbContent.append("<div>");
                    List<Manual.Content> contentList = block.getContent();
                    for (Manual.Content content : contentList) {
                        if (content instanceof Manual.StringContent) {
                            String contentString = ((Manual.StringContent) content).getContent();
                                    // Text content is inserted as raw HTML, so markup such as
                                    // anchors and ids in the manual text survives into the page.
                                    contentString = String.format("<div class=\"text_row\" style=\"\">\n" +
                                                   "%s" +
                                                   "</div>\n", contentString);
                            sbContent.append(contentString);
                        }

                        // For a table, only the text returned by getContent is rendered, and only
                        // when it is non-empty.
                        if (content instanceof Manual.TableContent) {
                            String tableCaption = ((Manual.TableContent) content).getContent();
                            if (!TextUtils.isEmpty(tableCaption)) {
                                tableCaption = String.format("<div class=\"text_row\">\n" +
                                        "%s" +
                                        "</div>\n", tableCaption);
                                sbContent.append(tableCaption);
                            }
                        }
                        if (content instanceof Manual.ImageContent) {
                            // Full images are scaled to 95% width; "%%" is the format escape for a
                            // literal percent sign. Both the image and the expand icon call
                            // showImage with the image link.
                            String imageRow = "<div class=\"image_row\" style=\"min-height:36px;\">\n" +
                                    "   <img src='%s' style='width:95%%;' style='display:block;margin:0 auto;' onclick=\"showImage('%s','');\"></img>\n" +
                                    "   <img class=\"expand\" height=\"36\" width=\"36\" src=\"file:///android_asset/web/expand_image1.png\" onclick=\"showImage('%s','');\" ></img>\n" +
                                    "</div>\n";

                                // An icon is drawn at 80px with no expand button. Its template
                                // still has three %s slots, two of them inside HTML comments, so
                                // the same three-argument format call below works for both
                                // templates.
                                if (content.isIcon() == 1){

                                imageRow = "<div class=\"image_row\" style=\"\">\n" +
                                            "   <img src='%s' style='width:80px;'></img>\n" +
                                            "   <!-- %s -->\n" +
                                            "   <!-- %s -->\n" +
                                            "</div>\n";
                                }
                            ProductImage image = ((Manual.ImageContent) content).getContent();
                            String imgUrl = image.getLink();
                            imgUrl = String.format(imageRow, imgUrl, imgUrl, imgUrl);
                            sbContent.append(imgUrl);
                        }
                    }
                    sbContent.append("</div>");
                }

            }

            try {
                // Any failure to read the template or save the file is only logged, so onResume
                // carries on.
                webTemplate = new StringBuilder(Utils.readAssets(this, "web/template.html").replace("%content%",sbContent.toString()));
                byte [] bytes = webTemplate.toString().getBytes(StandardCharsets.UTF_8);
                Utils.saveFileInternal(this, bytes,"html.html");
            } catch (Exception ex) {
                Log.i("XXX", "assets", ex);
            }

        }

        return "";
    }

    /**
     * Returning false lets each WebView load navigations itself instead of passing them to another
     * app.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }
    }

    /**
     * Binds each Manual.Index to a row by building its HTML, rewriting in-page links to JavaScript
     * calls, and loading the result into the row's WebView.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * Never null after construction, but setData stores whatever list it is given.
         */
        private List<Manual.Index> mDataset;
        /**
         * Maps an element id (without '#') to the adapter position of the page containing it.
         * findAnchors rebuilds it on every setData.
         */
        private Map<String, Integer> mMap;
        /**
         * Created in the constructor on the thread that builds the adapter, which is the UI thread
         * in onCreate, so posted scrolls run on the UI thread.
         */
        private Handler mHandler;

        /**
         * Accepts an id with or without a leading '#'. For example, "#sec2" and "sec2" both look
         * up "sec2". Unknown or empty ids do nothing.
         */
        public void selectId(String id) {
            if (!TextUtils.isEmpty(id)) {

                if (id.startsWith("#")) {
                    id = id.substring(1);
                }

                if (mMap != null) {
                    if (mMap.containsKey(id)) {
                        final Integer pos = mMap.get(id);

                        // The scroll is delayed by 500 ms and reads mLayoutManager when it runs,
                        // not when it is posted.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLayoutManager.scrollToPositionWithOffset(pos.intValue(), 0);
                            }
                        }, 500);


                    }
                }
            }
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public WebView mWeb;

            public MyViewHolder(ViewGroup v) {
                super(v);
                mTextView  = v.findViewById(R.id.titleTextViewEx);
                mWeb  = v.findViewById(R.id.webEx);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(List<Manual.Index> myDataset) {
            // A null list becomes an empty list, so getItemCount and findAnchors can start on an
            // empty adapter.
            if (myDataset == null){
                mDataset = new ArrayList<>();
            } else {
                mDataset = myDataset;
            }
            mMap = new HashMap<>();
            mHandler = new Handler();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
            // create a new view
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_manual_page_ex, parent, false);

            return new MyViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            Manual.Index data = getData(position);

            // The title bar repeats the index number and name, colored the same way as the
            // headings in makeHtml.
            holder.mTextView.setText(data.getIndex() + " " + data.getName());
            if (data.getSubindex()){
                holder.mTextView.setBackgroundColor(Color.parseColor("#FBB03C"));
            } else {
                holder.mTextView.setBackgroundColor(ContextCompat.getColor(SpecsManualActivityEx.this, R.color.textGray));
            }

            StringBuilder sbContent = new StringBuilder("");

            List<Manual.ContentBlock> blocks = data.getContentBlocks();

            // Each content block becomes one div. The instanceof checks exclude each other, so
            // each content item adds at most one fragment.
            for (Manual.ContentBlock block : blocks) {
                sbContent.append("<div>");
                List<Manual.Content> contentList = block.getContent();
                for (Manual.Content content : contentList) {
                    if (content instanceof Manual.StringContent) {
                        String contentString = ((Manual.StringContent) content).getContent();
                        contentString = String.format("<div class=\"text_row\" style=\"\">\n" +
                                "%s" +
                                "</div>\n", contentString);
                        sbContent.append(contentString);
                    }


                    if (content instanceof Manual.ImageContent) {
                        String imageRow = "<div class=\"image_row\" style=\"min-height: 36px;\">\n" +
                                "   <img src='%s' style='width:95%%;' style='display:block;margin:0 auto;' onclick=\"showImage('%s','');\"></img>\n" +
                                "   <img class=\"expand\" height=\"36\" width=\"36\" src=\"file:///android_asset/web/expand_image1.png\" onclick=\"showImage('%s','');\" ></img>\n" +
                                "</div>\n";

                        if (content.isIcon() == 1){

                            imageRow = "<div class=\"image_row\" style=\"\">\n" +
                                    "   <img src='%s' style='width:80px;'></img>\n" +
                                    "   <!-- %s -->\n" +
                                    "   <!-- %s -->\n" +
                                    "</div>\n";
                        }
                        ProductImage image = ((Manual.ImageContent) content).getContent();
                        String imgUrl = image.getLink();
                        imgUrl = String.format(imageRow, imgUrl, imgUrl, imgUrl);
                        sbContent.append(imgUrl);
                    }


                    if (content instanceof Manual.TableContent) {
                        String tableCaption = ((Manual.TableContent) content).getContent();
                        if (!TextUtils.isEmpty(tableCaption)) {

                            tableCaption = String.format("<div class=\"text_row\">\n" +
                                    "%s" +
                                    "</div>\n", tableCaption);
                            sbContent.append(tableCaption);

                        }
                    }
                }
                sbContent.append("</div>");
            }

            // If building or reading the template fails, webTemplate stays empty and the row loads
            // a blank page.
            String body = "";
            String webTemplate = "";
            try {
                body = sbContent.toString();

                // Strip the anchor target from each in-page link and add an onclick that calls link('#id')
                int pozice = body.indexOf("href=\"#", 0);
                StringBuilder bodyB = new StringBuilder("");
                // Each href="#id" becomes href="#" followed by an onclick that calls link with the
                // id. For example, <a href="#sec2"> becomes <a href="#" onclick="link('#sec2');"
                // >. The id goes to script, and the browser does not jump within this single-page
                // WebView.
                if (pozice > -1){
                while (pozice != -1) {
                    // start is just past the '#', while start_ is just past the opening quote.
                    // Both searches find the same closing quote, so end and end_ are equal.
                    int start = pozice + "href=\"#".length();
                    int end = body.indexOf("\"", start);

                    if (end != -1) {
                        int start_ = pozice + "href=\"".length();
                        int end_ = body.indexOf("\"", start_);
                        String foundString = body.substring(start_, end_);
                        String stringSet = String.format(" onclick=\"link(\'%s\');\" ", foundString);
                         // The onclick is inserted right after the closing quote, before the id
                         // text is cut out, so the insert offset still refers to the unmodified
                         // positions.
                         bodyB = new StringBuilder(body).insert(end + 1, stringSet);
                        body = bodyB.toString();

                        // Cuts the characters from start up to the closing quote, which removes
                        // the id and leaves href="#".
                        body = body.substring(0,start) + body.substring(end_);
                        // The search resumes at end_ + 1 in the shortened string. A quote with no
                        // closing match ends the loop.
                        pozice = body.indexOf("href=\"#", end_ + 1);
                    } else {
                        pozice = -1;
                    }
                }} else {
                    body = sbContent.toString();
                }

                webTemplate = readAssets("web/template.html").replace("%content%",body);
            } catch (Exception ex) {
                Log.i("XXX", "assets", ex);
            }

            // JavaScript must be on because the generated markup calls showImage and link. Those
            // functions are expected to come from the template.
            holder.mWeb.getSettings().setJavaScriptEnabled(true);
            holder.mWeb.getSettings().setDefaultFontSize(10);
            holder.mWeb.getSettings().setUseWideViewPort(false);
            holder.mWeb.getSettings().setSupportZoom(true);
            holder.mWeb.setVerticalScrollBarEnabled(true);

            holder.mWeb.setWebChromeClient(new WebChromeClient());
            holder.mWeb.setWebViewClient(new MyWebViewClient());
            // Exposes WebJsInterface to page script as the global "Android", with this activity
            // and the adapter.
            holder.mWeb.addJavascriptInterface(new WebJsInterface(SpecsManualActivityEx.this, mAdapter), "Android");
            holder.mWeb.loadDataWithBaseURL("", webTemplate, "text/html", "UTF-8", "");
        }

        /**
         * Reads an asset as UTF-8 and joins its lines with the line breaks removed. The template
         * therefore arrives as a single line.
         */
        public String readAssets(String source) throws Exception {
            StringBuilder result = new StringBuilder("");
            InputStream is = null;

            is = getAssets().open(source);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();

            return result.toString();

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            if (mDataset == null){
                return 0;
            } else {
                return mDataset.size();
            }
        }

        /**
         * Order matters: the anchor map is rebuilt before the rows are redrawn, so selectId
         * resolves against the new list.
         */
        public void setData(List<Manual.Index> dataList){
            mDataset = dataList;
            findAnchors(mDataset);
            this.notifyDataSetChanged();
        }

        /**
         * Returns null only when the dataset is null. A position outside the list throws from
         * List.get.
         */
        public Manual.Index getData(int position){
            if (mDataset != null){
                return mDataset.get(position);
            }
            return null;
        }

        // Maps each anchor id found in the page texts to the position of its page
        public int findAnchors(List<Manual.Index> data){
            mMap.clear();

            // Scans only text content for id="..." attributes. The result is recorded in mMap, and
            // the method always returns 0.
            for(int i=0; i<data.size(); i++){
                List<Manual.ContentBlock> blocks = data.get(i).getContentBlocks();

                for (Manual.ContentBlock block : blocks) {
                    List<Manual.Content> contentList = block.getContent();
                    for (Manual.Content content : contentList) {

                        if (content instanceof Manual.StringContent) {
                            String contentString = ((Manual.StringContent) content).getContent();
                            if (TextUtils.isEmpty(contentString)) {
                                continue;
                            }

                            int pozice = contentString.indexOf("id=\"", 0);

                            if (pozice > -1) {
                                while (pozice != -1) {
                                    int start = pozice + "id=\"".length();
                                    int end = contentString.indexOf("\"", start);
                                    if (end != -1) {
                                        String foundString = contentString.substring(start, end);

                                        // When an id appears on several pages, the later page wins
                                        // and the collision is logged. For example, id "a" on
                                        // pages 2 and 5 maps to 5.
                                        if (mMap.containsKey(foundString)) {
                                            if (mMap.get(foundString) != i) {
                                                mMap.put(foundString, i);
                                                Log.i("XXX", "Map kolize: " +foundString);
                                            }
                                        } else {
                                            mMap.put(foundString, i);
                                            Log.i("XXX", "Map: " + foundString);
                                        }
                                    }

                                    // An id attribute with no closing quote stops the scan of that
                                    // string. Otherwise the search continues after the closing
                                    // quote.
                                    if (end == -1) break;
                                    pozice = contentString.indexOf("id=\"", end + 1);

                                }
                            }
                        }

                        if (content instanceof Manual.TableContent) {
                        }
                    }
                }
            }
            return 0;
        }


    }

    /**
     * Keeps the manual's order. These top-level entries are what the drawer shows at start and
     * after Back.
     */
    private List<Manual.Index> filterParentIndices() {
        List<Manual.Index> parentIndices = new ArrayList<>();
        for (Manual.Index index : mManual.getIndexes()) {
            if (!index.getSubindex()) {
                parentIndices.add(index);
            }
        }
        return parentIndices;
    }

    /**
     * Only parent indices get children. A parent numbered "4" collects every subindex whose number
     * before the first dot is 4, such as "4.1" and "4.2". A number part that is not an integer
     * makes parseInt throw.
     */
    private List<Manual.Index> findSubIndexes(Manual.Index index) {
        List<Manual.Index> subIndexes = new ArrayList<>();
        if (index.getSubindex()) return subIndexes;
        int mainIndex = Integer.parseInt(index.getIndex().split("\\.")[0]);
        for (Manual.Index candidate : mManual.getIndexes()) {
            String[] parts = candidate.getIndex().split("\\.");
            if (candidate.getSubindex() && mainIndex == Integer.parseInt(parts[0])) {
                subIndexes.add(candidate);
            }
        }
        return subIndexes;
    }

    /**
     * Compares index numbers as strings to find the page position. For example, "2.3" at list
     * position 7 returns 7. With no match it returns 0, so the list scrolls to the first page.
     */
    private int getIndexPosition(Manual.Index index) {
        int i = 0;
        for (Manual.Index candidate : mManual.getIndexes()) {
            if (candidate.getIndex().equals(index.getIndex())) return i;
            i++;
        }
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds and saves the full-manual HTML file each time the activity resumes.
        makeHtml(mManual);

        Logger.logInfo("");
    }

    /**
     * Converts the zero-based position to one-based for display: position 0 of 12 pages shows "1
     * of 12". setProgress here reports fromUser as false and does not scroll.
     */
    private void updateSeekBar(int position) {
        mSeekBar.setProgress(position);
        mPageNumberInfoView.setText(String.format("%d of %d", position+1, mManual.getIndexes().size()));
    }

    /**
     * Runs the request off the UI thread through CallApiValue, which shows progress until the
     * result arrives.
     */
    public void getManualLink(long manualId) {
        new CallApiValue().execute(manualId);
    }
    /**
     * Shows the search overlay and focuses its input. Passing false keeps the previous query, so
     * the user can go back to earlier results.
     */
    public void openSearchFragment(boolean withClearSearchText) {
        findViewById(R.id.searchFragmentContainer).setVisibility(View.VISIBLE);
        if (withClearSearchText) {
            mSearchFragment.setSearchText("");
        }
        mSearchFragment.requestSearchFocus();
    }
    /**
     * Sets the seek bar and label directly to the result's page, then hides the overlay.
     */
    private void onSearchItemClicked(ManualSearchItem searchedItem) {
        mLayoutManager.scrollToPositionWithOffset(searchedItem.getIndex(), 0);
        updateSeekBar(searchedItem.getIndex());
        closeSearchFragment();
    }
    /**
     * The result label stays visible only while a query exists, and it offers a way back to that
     * search.
     */
    private void closeSearchFragment() {
        findViewById(R.id.searchFragmentContainer).setVisibility(View.GONE);
        if (mSearchFragment.getSearchText().isEmpty()) {
            findViewById(R.id.searchResultLabel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.searchResultLabel).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Closes the drawer before scrolling to the chosen page position.
     */
    private void onIndexSelected(int page) {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        mLayoutManager.scrollToPositionWithOffset(page, 0);
    }

    /**
     * Fetches the manual's PDF link for the current user and UI language, then shares it or shows
     * an error dialog. onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs on a worker thread.
     */
    public class CallApiValue extends AsyncTask<Long, Void, ApiResponse<String>> {

        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(null);
        }

        /**
         * Expects exactly one argument, the manual id, and reads the current user's id from
         * AccountManager.
         */
        protected ApiResponse<String> doInBackground(Long... values) {
            long manualId = values[0];
            String languageCode = TranslationManager.INSTANCE.getCurrentLanguageCode();
            return TexecomApi.INSTANCE.getManualPdfUrl(AccountManager.INSTANCE.getUser().getId(), manualId, languageCode);
        }

        /**
         * Progress is hidden before the result is checked, so it closes on both success and
         * failure.
         */
        protected void onPostExecute(ApiResponse<String> result) {
            hideProgress();
            // On success it logs an analytics event with the manual name, then passes the returned
            // URL to ShareUtils.shareWebsite.
            if (result.isSuccess()) {
                AnalyticsManager.logEvent("Manual downloaded ready for sharing",
                        "Manual Downloaded",
                        mManual.getName());
                String url = result.getData();
                ShareUtils.shareWebsite(SpecsManualActivityEx.this, url);
            } else {
                ActivityUtils.showApiCallErrorDialog(SpecsManualActivityEx.this, result);
            }
        }
    }
}
