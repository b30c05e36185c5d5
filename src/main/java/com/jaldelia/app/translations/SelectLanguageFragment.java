/*
 * Shows the languages stored in the app database as a grid of flags, with English first and the
 * current language marked. Tapping a flag marks it alone. Pressing OK switches TranslationManager
 * to that language, then refetches product ranges, products and news in it on a background task,
 * replacing the stored copies. After success it refreshes the texts and closes the screen. The
 * tapped flag is kept in mSelectedFlag, which the grid handler and the OK handler share.
 */
package com.jaldelia.app.translations;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.splunk.mint.Mint;
import com.jaldelia.app.MainActivity;
import com.jaldelia.app.R;
import com.jaldelia.app.TexecomApplication;
import com.jaldelia.app.TitledFragment;
import com.jaldelia.app.api.TexecomApi;
import com.jaldelia.app.dbx.AppDatabase;
import com.jaldelia.app.dbx.LanguageFlag;
import com.jaldelia.app.manual.product.ProductManager;
import com.jaldelia.app.manual.product.ProductsServerData;
import com.jaldelia.app.manual.productrange.ProductRangeManager;
import com.jaldelia.app.manual.productrange.ProductRangeServerData;
import com.jaldelia.app.news.NewsManager;
import com.jaldelia.app.news.NewsServerData;
import com.jaldelia.app.user.AccountManager;

import java.util.Date;
import java.util.List;

import uk.co.syrodex.common.api.ApiResponse;

public class SelectLanguageFragment extends TitledFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View mRootView;
    private GridView mGrid;
    private FlagAdapter mAdapter;
    private LanguageFlag mSelectedFlag;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public static SelectLanguageFragment newInstance() {
        SelectLanguageFragment fragment = new SelectLanguageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_select_language, container, false);
        setContent(mRootView);

        mGrid = mRootView.findViewById(R.id.grid);

        // The adapter starts empty; loadData in onResume fills it.
        mAdapter = new FlagAdapter(getActivity());
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedFlag = mAdapter.getItem(position);
                if(mSelectedFlag != null){
                    TranslationManager.INSTANCE.getTranslation();
                    mAdapter.unselectAll();
                    // unselectAll has just cleared every flag, so this toggle always sets the
                    // tapped one to true, leaving exactly one selected.
                    mSelectedFlag.selected = !mSelectedFlag.selected;
                    // unselectAll does not redraw, so the grid is refreshed here.
                    mAdapter.notifyDataSetChanged();
                    updateUI();
                    ((MainActivity)getActivity()).updateUI();
                }
            }
        });

        mRootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // OK does nothing until a flag has been tapped in this view.
                if(mSelectedFlag != null){
                    mAdapter.unselectAll();
                    mSelectedFlag.selected = !mSelectedFlag.selected;
                    LanguageInfo info = new LanguageInfo();
                    info.setCode(mSelectedFlag.getLanguage_code());
                    info.setName(mSelectedFlag.getLanguage_name());
                    // Made before setDb, whose background work fetches data for
                    // TranslationManager's current language code.
                    TranslationManager.INSTANCE.changeLanguage(info);
                    updateUI();


                    // Runs after the reload succeeds: refresh the texts, then leave this screen
                    // unless the user has left it already.
                    final MainActivity activity = (MainActivity) getActivity();
                    // The activity is read before the task starts because getActivity() returns
                    // null once the fragment is detached.
                    setDb(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            updateUI();
                            activity.updateUI();
                            if (isAdded()) {
                                activity.onBackPressed();
                            }
                        }
                    });
                }
            }
        });

        return mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.setTitle(R.string.language_header, 3);
        super.setIcon(R.drawable.language_icon);
        // Replaces the resource title with translated text when a translation is loaded.
        updateUI();
    }

    @Override public void onResume() {
        super.onResume();
        // Reloads on every resume so the grid matches the database and the current language.
        loadData();
    }

    public void loadData(){
        List<LanguageFlag> flags = AppDatabase.get(TexecomApplication.Companion.getContext()).dbStore().selectLanguageFlags();
        // Moves English to the front before marking, so [de, en, fr] becomes [en, de, fr].
        UKfirst(flags);

        String code = TranslationManager.INSTANCE.getCurrentLanguageCode();
        for(LanguageFlag flag : flags){
            // language_code must be non-null here; a null current code matches nothing, so no flag
            // is marked.
            if(flag.language_code.equals(code)){
                flag.selected = true;
            }
        }

        // Cleared first because setData appends.
        mAdapter.clear();
        mAdapter.setData(flags);
    }

    /**
     * Moves the first flag whose code is "en", ignoring case, to index 0, so [fr, EN, de] becomes
     * [EN, fr, de]. The break right after the list changes ends the for-each loop, whose iterator
     * would otherwise throw ConcurrentModificationException on its next step. With no English
     * flag, the order is unchanged.
     */
    public void UKfirst(List<LanguageFlag> flags){
        for(LanguageFlag flag : flags){
            if(flag.language_code.equalsIgnoreCase("en")) {
                if(flags.remove(flag)){
                    flags.add(0, flag);
                    break;
                }
            }
        }
    }

    public void updateUI(){
        Translation trans = TranslationManager.INSTANCE.getTranslation();
        // With no translation loaded, the title and the info text keep their resource strings.
        if(trans != null){
            setTitle(trans.getSelectLanguage(), 3);
            setTextView(R.id.select_language_info, trans.getPleaseSelectLanguage());
        }
    }

    public void setDb(View.OnClickListener onDone){
        // Resets the three stamps to 0; only a successful fetch below writes a new one, so a
        // failed fetch leaves its stamp at 0.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("product_ranges_last_updated", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("products_last_updated", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("news_last_updated", 0).apply();

        // Both completion paths hide this progress.
        showProgress(null);
        Tasks.executeInBackground(getActivity(), new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() throws Exception {
                long userId = AccountManager.INSTANCE.getUser().getId();
                String languageCode = TranslationManager.INSTANCE.getCurrentLanguageCode();

                // Each request passes new Date(0) with the new language code, the same zero that
                // the stamps were just reset to.
                ApiResponse<ProductRangeServerData> productRanges = TexecomApi.INSTANCE.getProductRanges(userId, new Date(0), languageCode);
                if(productRanges != null && productRanges.isSuccess()){
                    // Old ranges are deleted only after a successful response, so a failed request
                    // keeps the stored ones.
                    ProductRangeManager.INSTANCE.deleteAll();
                    ProductRangeManager.INSTANCE.storeProductRanges(productRanges.getData().getProductRanges());
                    Date date = productRanges.getData().getLastUpdated();
                    // Stores the server's last-updated time in milliseconds.
                    PreferenceManager.getDefaultSharedPreferences(TexecomApplication.Companion.getContext()).edit().putLong("product_ranges_last_updated", date.getTime()).apply();
                }

                ApiResponse<ProductsServerData> products = TexecomApi.INSTANCE.getProducts(userId, new Date(0), languageCode, true);
                if(products != null && products.isSuccess()){
                    // Products and news follow the same delete, store and stamp order.
                    ProductManager.INSTANCE.deleteAll();
                    ProductManager.INSTANCE.storeProductsPartialData(products.getData().getProducts());

                    Date date = products.getData().getLastUpdated();
                    PreferenceManager.getDefaultSharedPreferences(TexecomApplication.Companion.getContext()).edit().putLong("products_last_updated", date.getTime()).apply();
                }

                ApiResponse<NewsServerData> news = TexecomApi.INSTANCE.getNews(userId, new Date(0), languageCode);
                if(news != null && news.isSuccess()){
                    NewsManager.INSTANCE.deleteAll();
                    NewsManager.INSTANCE.storeNews(news.getData().getNewsList());

                    Date date = news.getData().getLastUpdated();
                    PreferenceManager.getDefaultSharedPreferences(TexecomApplication.Companion.getContext()).edit().putLong("news_last_updated", date.getTime()).apply();
                }

                // Always false; onSuccess ignores the value.
                return false;
            }

        }, new Completion<Boolean>() {
            @Override
            public void onSuccess(Context context, Boolean hasNews) {
                hideProgress();
                if(onDone != null) {
                    // The callback gets a null view.
                    onDone.onClick(null);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                // On failure the progress is hidden and the exception is logged, but onDone never
                // runs, so the screen stays open.
                hideProgress();
                Mint.logException("iVide", "prepare_data", e);
            }
        });
    }
}
