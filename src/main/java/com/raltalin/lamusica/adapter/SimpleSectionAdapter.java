/*
 * Maps the positions of a list to a merged list of header rows and item rows, held in two parallel
 * lists that findSections rebuilds from the wrapped adapter. Every position-based method looks the
 * row up in those lists and either answers for a header itself or forwards to the wrapped adapter
 * with the item's own position. A DataSetObserver on the wrapped adapter rebuilds the rows and
 * passes each change on, so the row lists follow the data.
 */
package com.raltalin.lamusica.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts a header row before each run of items that the sectionizer
 * gives the same section title. View type 0 is a header; the wrapped adapter's types follow.
 *
 * @param <T> The type of the wrapped adapter's items
 */
public class SimpleSectionAdapter<T> extends BaseAdapter {

    /**
     * The wrapped adapter's view types are shifted up by one so they never collide with this one.
     */
    private static final int VIEW_TYPE_SECTION_HEADER = 0;

    private final Context mContext;
    private final BaseAdapter mListAdapter;
    private final int mSectionHeaderLayoutId;
    private final int mSectionTitleTextViewId;
    private final Sectionizer<T> mSectionizer;
    private final boolean mHeadersEnabled;

    /** For each row: the section title for a header, null for an item. */
    private final List<String> mRowTitles = new ArrayList<>();
    /** For each row: the wrapped adapter's position of an item, -1 for a header. */
    private final List<Integer> mRowItems = new ArrayList<>();

    /**
     * @param headersEnabled whether header rows can be clicked
     */
    public SimpleSectionAdapter(Context context, BaseAdapter listAdapter, int sectionHeaderLayoutId,
                                int sectionTitleTextViewId, Sectionizer<T> sectionizer, boolean headersEnabled) {
        mContext = context;
        mListAdapter = listAdapter;
        mSectionHeaderLayoutId = sectionHeaderLayoutId;
        mSectionTitleTextViewId = sectionTitleTextViewId;
        mSectionizer = sectionizer;
        mHeadersEnabled = headersEnabled;
        findSections();
        // Each change or invalidation of the wrapped data rebuilds the rows before this adapter
        // tells its own observers, so they read the new layout.
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                findSections();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                findSections();
                notifyDataSetInvalidated();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void findSections() {
        // Both lists are cleared and refilled together and always keep the same size, one entry
        // per row.
        mRowTitles.clear();
        mRowItems.clear();
        String previous = null;
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            String title = mSectionizer.getSectionTitleForItem((T) mListAdapter.getItem(i));
            // A header is added only when the title differs from the last header's; items with a
            // null title get no header and leave previous as it was. E.g. titles A, A, null, A, B
            // give rows header A, 0, 1, 2, 3, header B, 4.
            if (title != null && !title.equals(previous)) {
                mRowTitles.add(title);
                mRowItems.add(-1);
                previous = title;
            }
            mRowTitles.add(null);
            mRowItems.add(i);
        }
    }

    @Override
    public int getCount() {
        // Items plus headers: in the example above, 5 items make 7 rows.
        return mRowItems.size();
    }

    @Override
    public Object getItem(int position) {
        int item = mRowItems.get(position);
        return item == -1 ? mRowTitles.get(position) : mListAdapter.getItem(item);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so an item's id shifts whenever a header is inserted before
        // it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type more than the wrapped adapter, for the header rows.
        return mListAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int item = mRowItems.get(position);
        return item == -1 ? VIEW_TYPE_SECTION_HEADER : mListAdapter.getItemViewType(item) + 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With headers not clickable this is false, which makes the list ask isEnabled row by row.
        return mHeadersEnabled && mListAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        int item = mRowItems.get(position);
        return item == -1 ? mHeadersEnabled : mListAdapter.isEnabled(item);
    }

    public String sectionTitleForPosition(int position) {
        // Null for an item row; only header rows hold a title here.
        return mRowTitles.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int item = mRowItems.get(position);
        if (item != -1) {
            return mListAdapter.getView(item, convertView, parent);
        }
        // A recycled view passed in here belongs to the header type, since getItemViewType gives
        // headers a type of their own, so it already has the header layout.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mSectionHeaderLayoutId, parent, false);
        ((TextView) view.findViewById(mSectionTitleTextViewId)).setText(mRowTitles.get(position));
        return view;
    }
}
