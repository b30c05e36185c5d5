/*
 * Supplies grid or list rows for language flags. Each row shows the flag image, which Glide fits
 * and gives rounded corners, the language name, and a selection background with elevation. Rows
 * read the selected field of each LanguageFlag, so unselectAll changes what is drawn, but only
 * setData and clear redraw by themselves.
 */
package com.jaldelia.app.translations;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jaldelia.app.R;
import com.jaldelia.app.dbx.LanguageFlag;

import java.util.ArrayList;
import java.util.List;

public class FlagAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Holds the caller's LanguageFlag objects, so a selection set on them elsewhere shows on the
     * next redraw.
     */
    private List<LanguageFlag> mFlags;

    public FlagAdapter(Context context) {
        mContext = context;
        mFlags = new ArrayList<>();
    }


    @Override public int getCount() {
        return mFlags.size();
    }

    @Override public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override public LanguageFlag getItem(int position) {
        return mFlags.get(position);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        final LanguageFlag flag = mFlags.get(position);

        // Only a null convertView is inflated; recycled rows have their image, text and background
        // set again below.
        if (convertView == null) {

            final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.item_flag, null);
        }

        ImageView img = convertView.findViewById(R.id.img);
        if(img != null){
            // getDimension gives pixels as a float, and the cast drops the fraction, so 8.75 px
            // becomes a corner radius of 8.
            float radius = mContext.getResources().getDimension(R.dimen.news_card_radius);
            RequestOptions options = new RequestOptions().transforms(new FitCenter(), new RoundedCorners((int) radius));
            Glide.with(mContext).load(flag.flag_image_link).apply(options).into(img);
        }

        TextView txt = convertView.findViewById(R.id.txt);
        if(txt != null){
            txt.setText(flag.language_name);
        }

        View select = convertView.findViewById(R.id.select);
        if(select != null){
            if(flag.selected){
                select.setBackgroundResource(R.drawable.bg_lang_selector);
            } else {
                select.setBackgroundColor(Color.TRANSPARENT);
            }

            // setElevation exists only from API 21; older devices show the selection by background
            // alone.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                select.setElevation(flag.selected ?30 : 0);
            }
        }

        return convertView;
    }

    public void setData(List<LanguageFlag> list) {
        // Appends rather than replaces, so callers clear first to avoid duplicate rows.
        mFlags.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mFlags.clear();
        notifyDataSetChanged();
    }

    public void unselectAll() {
        for(LanguageFlag flag : mFlags){
            // Does not call notifyDataSetChanged; the caller must redraw.
            flag.selected = false;
        }
    }
}
