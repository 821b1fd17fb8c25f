/* Stand-in for the MuPDF library (a native PDF renderer that cannot be had here): one item
 * per page of the given documents, each shown as a plain white page that says its number. */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final MuPDFCore[] mCores;

    public MuPDFPageAdapter(Context context, MuPDFCore[] cores) {
        mContext = context;
        mCores = cores;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (MuPDFCore core : mCores) {
            count += core.countPages();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView page;
        if (convertView instanceof TextView) {
            page = (TextView) convertView;
        } else {
            page = new TextView(mContext);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(Color.WHITE);
            page.setTextColor(Color.BLACK);
        }
        page.setText("Page " + (position + 1));
        return page;
    }
}
