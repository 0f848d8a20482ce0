package by.bratetra.catalogue.ui.main_views.products;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The product filter bar. Tied to the product list, it slides up out of sight while the list
 * scrolls down, and back into view while the list scrolls up.
 */
public class ProductFilterRelativeLayout extends RelativeLayout {

  public ProductFilterRelativeLayout(Context context) {
    super(context);
  }

  public ProductFilterRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ProductFilterRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void attachTo(RecyclerView listView) {
    listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        setTranslationY(Math.max(-getHeight(), Math.min(0, getTranslationY() - dy)));
      }
    });
  }
}
