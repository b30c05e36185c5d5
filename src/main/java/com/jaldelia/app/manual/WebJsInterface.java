/*
 * Lets WebView page JavaScript call into the app: a link click passes its id to the adapter's
 * selectId, and an image click opens ManualImageActivity carrying the link as its image URL extra.
 */
package com.jaldelia.app.manual;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class WebJsInterface {
    private Context mContext;
    private SpecsManualActivityEx.MyAdapter mAdapter;

    /** Instantiate the interface and set the context */
    WebJsInterface(Context c, SpecsManualActivityEx.MyAdapter adapter) {
        this.mContext = c;
        mAdapter = adapter;
    }

    @JavascriptInterface
    public void clickLink(String id){
        // With no adapter the click is ignored.
        if(mAdapter != null) {
            mAdapter.selectId(id);
        }
    }

    @JavascriptInterface
    public void showImage(String link, String base){
        Log.i("XXX", "Show img: " + link);
        // A null or empty link opens nothing.
        if(!TextUtils.isEmpty(link)){
            Intent intent = new Intent(mContext, ManualImageActivity.class);
            intent.putExtra(ManualImageActivity.BUNDLE_IMAGE_URL, link);
            mContext.startActivity(intent);
        }
    }
}
