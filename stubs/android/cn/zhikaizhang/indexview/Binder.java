// Stand-in for the IndexView library (cn.zhikaizhang.indexview): scrolls a list to the letter touched on an IndexView.
package cn.zhikaizhang.indexview;

import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class Binder {

    private final AbsListView listView;
    private final IndexView indexView;

    public Binder(AbsListView listView, IndexView indexView) {
        this.listView = listView;
        this.indexView = indexView;
    }

    /** The name whose index letter row `position` of the list adapter is filed under. */
    public abstract String getListItemKey(int position);

    public void bind() {
        indexView.setOnLetterTouchedListener(new IndexView.OnLetterTouchedListener() {
            @Override
            public void onLetterTouched(char letter) {
                int position = firstPositionOf(letter);
                if (position >= 0) {
                    listView.setSelection(position);
                }
            }
        });
    }

    /** First row with this letter, else the first row of the nearest later letter, else -1. */
    private int firstPositionOf(char letter) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return -1;
        }
        int first = 0;
        int last = adapter.getCount();
        if (listView instanceof ListView) {
            first = ((ListView) listView).getHeaderViewsCount();
            last -= ((ListView) listView).getFooterViewsCount();
        }
        int wanted = rank(letter);
        int best = -1;
        int bestRank = Integer.MAX_VALUE;
        for (int i = first; i < last; i++) {
            int r = rank(Util.getIndex(getListItemKey(i)));
            if (r == wanted) {
                return i;
            }
            if (r > wanted && r < bestRank) {
                best = i;
                bestRank = r;
            }
        }
        return best;
    }

    private static int rank(char index) {
        return index == '#' ? 'Z' + 1 : index;
    }
}
