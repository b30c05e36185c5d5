/*
 * Supplies a per-instance SimpleDateFormat with pattern "yyyy-MM-dd HH:mm:ss" to the inherited
 * AbstractDateJsonAdapter through getDateFormat.
 */
package com.jaldelia.app.util.gson;

import java.text.SimpleDateFormat;

public class yyyy_MM_dd_HH_mm_ss_DateJsonAdapter extends AbstractDateJsonAdapter {

    private SimpleDateFormat dateFormat;

    public yyyy_MM_dd_HH_mm_ss_DateJsonAdapter() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
}
