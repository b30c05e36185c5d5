/*
 * Lets WebView page JavaScript call into the activity: link clicks go to selectId, scroll
 * positions go to scrollWeb, and image clicks open ManualImageActivity with the link as its image
 * URL extra.
 */
package com.jaldelia.app.manual;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class WebJsInterface2 {
    private Context mContext;
    private SpecsManualActivityEx2 mActivity;

    /** Instantiate the interface and set the context */
    WebJsInterface2(Context c, SpecsManualActivityEx2 activity) {
        this.mContext = c;
        mActivity = activity;
    }

    @JavascriptInterface
    public void clickLink(String id){
        // Without an activity, both forwarding calls do nothing.
        if(mActivity != null) {
            mActivity.selectId(id);
        }
    }

    @JavascriptInterface
    public void scrollBody(int pos){
        // The position is passed on unchanged.
        if(mActivity != null) {
            mActivity.scrollWeb(pos);
        }
    }

    @JavascriptInterface
    public void showImage(String link, String base){
        Log.i("XXX", "Show img: " + link);
        // A null or empty link starts no activity.
        if(!TextUtils.isEmpty(link)){
            Intent intent = new Intent(mContext, ManualImageActivity.class);
            intent.putExtra(ManualImageActivity.BUNDLE_IMAGE_URL, link);
            mContext.startActivity(intent);
        }
    }

}
