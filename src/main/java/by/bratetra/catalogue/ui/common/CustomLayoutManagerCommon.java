package by.bratetra.catalogue.ui.common;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Linear layout manager whose smooth scroll runs at a fixed pace of 50 ms per inch, adjusted to
 * screen density.
 */
public class CustomLayoutManagerCommon extends LinearLayoutManager {
    private Context mContext;

    public CustomLayoutManagerCommon(Context context) {
        super(context);
        this.mContext = context;
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from the layout manager, so the scroller knows which way the
                // target lies for either orientation.
                return CustomLayoutManagerCommon.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel equal 50 divided by the screen dpi; at 480 dpi that is
                // about 0.104 ms, so 1000 px take roughly 104 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * A larger value slows the smooth scroll; a smaller one speeds it up.
     */
    private static final float MILLISECONDS_PER_INCH = 50f;
}
