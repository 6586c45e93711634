/*
 * Lays out a CommonAdapter's cells in pages of a fixed grid. The inner PagerAdapter works out the
 * page count and builds each page as rows of equal-width cells, taking cell views from
 * CommonAdapter.getView. Because every page is recreated on change, notifyDataSetChanged rebuilds
 * the whole grid.
 */
package com.veldato.module.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pages of cells from a CommonAdapter, two rows of four cells a page.
 */
public class GridViewPager extends ViewPager {

    private static final int COLUMNS = 4;
    private static final int ROWS = 2;
    /**
     * This must be set through setGVPAdapter before the pager lays out, because the page adapter
     * reads it without a null check.
     */
    private CommonAdapter adapter;

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGVPAdapter(CommonAdapter adapter) {
        this.adapter = adapter;
        // Installing a new page adapter resets the pager to its first page.
        setAdapter(new GridPagerAdapter());
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private class GridPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int pageSize = COLUMNS * ROWS;
            // This is a ceiling division: 9 items make (9+7)/8 = 2 pages, 8 items make 1 page, and
            // 0 items make no pages.
            return (adapter.getCount() + pageSize - 1) / pageSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            LinearLayout pageLayout = new LinearLayout(container.getContext());
            pageLayout.setOrientation(LinearLayout.VERTICAL);
            for (int row = 0; row < ROWS; row++) {
                LinearLayout rowLayout = new LinearLayout(container.getContext());
                for (int column = 0; column < COLUMNS; column++) {
                    // Cells are numbered row by row across pages: page 1, row 1, column 2 is
                    // (1*2+1)*4+2 = 14.
                    int position = (page * ROWS + row) * COLUMNS + column;
                    // Slots past the last item get an empty View, so a partly filled row keeps
                    // four equal columns.
                    View cell = position < adapter.getCount() ? adapter.getView(position, rowLayout) : new View(container.getContext());
                    // Width 0 with weight 1 gives each cell a quarter of the row.
                    rowLayout.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
                pageLayout.addView(rowLayout);
            }
            container.addView(pageLayout);
            // The layout itself is the page key, which is why isViewFromObject compares views with
            // ==.
            return pageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager destroy and rebuild all pages on each
            // data change.
            return POSITION_NONE;
        }
    }
}
