/*
 * Grid decoration that sizes every cell for a two-column layout and puts the spacing on the inner
 * side of each column. The layout manager must be a GridLayoutManager, because the cast of the
 * item's layout params needs that type. Example with a 1080 px screen and 16 px padding: width
 * (1080 - 48) / 2 = 516, height (int)(516 * 1.22) - 16 = 629 - 16 = 613.
 */
package by.bratetra.catalogue.ui.common;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.utils.ImageUtils;

public class CustomItemDecoration extends RecyclerView.ItemDecoration {

    private int space = 0;

    public CustomItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        final Resources res = parent.getContext().getResources();
        final int paddingRightLeft = res.getDimensionPixelSize(R.dimen.common_recycler_view_padding);

        // two columns with padding on both sides and between them
        int width = (ImageUtils.getScreenWidth(parent.getContext()) - paddingRightLeft*3)/2;
        // Sets the layout params directly, which forces every cell to the computed size whatever
        // the item layout declares.
        lp.width = width;
        lp.height = (int)(width*1.22) - paddingRightLeft;

        int itemPosition = parent.getChildAdapterPosition(view);

        // Even positions are the left column and get space on the right; odd positions get it on
        // the left. A NO_POSITION of -1 gives -1 % 2 == -1 and falls to the left-space branch.
        if (itemPosition == 0 || itemPosition % 2 == 0) {
            outRect.right = space;
        } else {
            outRect.left = space;
        }
    }
}
