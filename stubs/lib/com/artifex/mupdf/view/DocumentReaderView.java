/* Stand-in for the MuPDF library's document view (a native PDF renderer that cannot be had
 * here): it shows one page view of its adapter at a time. A horizontal drag of more than a
 * quarter of its width turns the page, a long press asks for the context menu. */
package com.artifex.mupdf.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class DocumentReaderView extends FrameLayout {
    private final GestureDetector mGestureDetector;
    private Adapter mAdapter;
    private int mCurrent;

    public DocumentReaderView(Context context) {
        super(context);
        // fills its parent like the real viewer
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return DocumentReaderView.this.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onContextMenuClick();
            }
        });
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mCurrent = 0;
        removeAllViews();
        if (adapter.getCount() > 0) {
            showPage(0);
        }
    }

    public int getCurrentPage() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int i) {
        if (mAdapter != null && i >= 0 && i < mAdapter.getCount() && i != mCurrent) {
            showPage(i);
        }
    }

    private void showPage(int i) {
        View old = getChildAt(0);
        removeAllViews();
        View page = mAdapter.getView(i, old, this);
        page.setTranslationX(0);
        addView(page);
        mCurrent = i;
        onMoveToChild(page, i);
    }

    /** Called after the page at index i has been shown. */
    protected void onMoveToChild(View view, int i) {
    }

    /** Called on a long press on the page. */
    protected void onContextMenuClick() {
    }

    /** Called by the real viewer for a purchase link in a page; the plain pages here have none. */
    protected void onBuy(String wUrl) {
    }

    /** Drags the page along with the finger; the page turns when the finger is lifted. */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View page = getChildAt(0);
        if (page != null && e1 != null) {
            page.setTranslationX(e2.getX() - e1.getX());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            View page = getChildAt(0);
            if (page != null) {
                float moved = page.getTranslationX();
                page.setTranslationX(0);
                if (moved < -getWidth() / 4f) {
                    setDisplayedViewIndex(mCurrent + 1);
                } else if (moved > getWidth() / 4f) {
                    setDisplayedViewIndex(mCurrent - 1);
                }
            }
        }
        return true;
    }
}
