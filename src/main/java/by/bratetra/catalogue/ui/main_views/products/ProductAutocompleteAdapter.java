/*
 * Shows products in a RecyclerView and lets a Filter swap the list it shows. A text query runs
 * through the Filter framework: performFiltering asks ProductsManager for products matching part
 * of a name, and publishResults installs the result list and refreshes the view. The overload
 * taking category, plant and pest ids does a similar lookup and publishes at once on the calling
 * thread. Each row holder sends row and button clicks to the single listener given to the
 * constructor, and plays a touch animation while the row is pressed.
 */
package by.bratetra.catalogue.ui.main_views.products;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.utils.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class ProductAutocompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Backing list read by getItemCount and getItem; it starts empty, and setList and setData
     * replace the reference rather than copying the list.
     */
    private ArrayList<ProductItem> itemsList;
    /**
     * Created once in the constructor and returned by getFilter, so every filter call works on
     * this adapter.
     */
    private AdapterProductFilter filter;
    private OnProductsListItemClickListener itemListener;

    public ProductAutocompleteAdapter(OnProductsListItemClickListener itemListener) {
        itemsList = new ArrayList<>();
        this.itemListener =  itemListener;
        this.filter = new AdapterProductFilter(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_list_item, parent, false);
        ItemHolder viewHolder = new ItemHolder(v);
        // Each new holder gets the same listener, so all rows report to one receiver.
        viewHolder.setItemListener(itemListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductItem product = getItem(position);

        final ItemHolder hItemHolder = (ItemHolder) holder;
        hItemHolder.setItem(product);

        // Loads the thumbnail asynchronously, shows the placeholder until the image arrives, and
        // caches the image on disk.
        Glide.with(hItemHolder.hThumbnail)
                .load(product.getThumbnailPath())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_product_placeholder)
                .into(hItemHolder.hThumbnail);

        // The button side is half the screen width left after three paddings, then a sixth of
        // that; for a 1080 px screen and 16 px padding, (1080 - 48) / 2 = 516 and 516 / 6 = 86 px.
        int padding = App.Companion.getContext().getResources()
                     .getDimensionPixelSize(R.dimen.common_recycler_view_padding);
        int width = (ImageUtils.getScreenWidth(App.Companion.getContext()) - padding * 3) / 2;
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams)
                hItemHolder.hButtonImage0.getLayoutParams();
        // Edits the existing layout params object in place and sets width and height equal, which
        // makes the button square.
        buttonParams.height = buttonParams.width = width / 6;

        // Both branches set an icon because holders are reused; without the else, a recycled row
        // could keep the active favorite icon of an earlier product.
        if (product.isFavorite()) {
            hItemHolder.hButtonImage0.setImageResource(R.drawable.ic_favorite_active);
        }else {
            hItemHolder.hButtonImage0.setImageResource(R.drawable.ic_favorite);
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    private ProductItem getItem(int position){
        return itemsList.get(position);
    }

    /**
     * Removes the item from the backing list only and sends no change notification itself;
     * position must be within 0 to size - 1, or ArrayList throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        itemsList.remove(position);
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Inner filter that holds an explicit reference to the adapter whose list it replaces.
     */
    class AdapterProductFilter extends Filter {
        private ProductAutocompleteAdapter adapter;

        public AdapterProductFilter(ProductAutocompleteAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * The Filter framework calls this off the main thread; a null lookup result is recorded as
         * count 0, so publishResults shows an empty list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            filterResults.values = ProductsManager.getItemsByPartName(charSequence);

            if (filterResults.values != null) {
                filterResults.count = ((ArrayList<ProductItem>) filterResults.values).size();
            } else {
                filterResults.count = 0;
            }

            return filterResults;
        }

        /**
         * The Filter framework does not run this overload: it does the lookup and calls
         * publishResults directly with a null query, so the view update happens on whatever thread
         * calls it.
         */
        public void performFiltering(Integer categoryId,
                                     Integer plantId, Integer pestId) {
            FilterResults filterResults = new FilterResults();

            filterResults.values = ProductsManager.getItemsByParamWithResSorted(categoryId,
                   plantId, pestId);

            if (filterResults.values != null) {
                filterResults.count = ((ArrayList<ProductItem>) filterResults.values).size();
            } else {
                filterResults.count = 0;
            }

            publishResults(null, filterResults);
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A null result leaves the current list untouched; otherwise a count of zero, which
            // includes a null lookup, installs a fresh empty list, so this path never hands the
            // adapter null.
            if (filterResults != null) {
                if (filterResults.count > 0) {
                    adapter.setList((ArrayList<ProductItem>) filterResults.values);
                } else {
                    adapter.setList(new ArrayList<>());
                }
                // Full refresh, since the new list may differ at every position.
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Gives the product name as the text form of a ProductItem result; any other object falls
         * back to Filter's default.
         */
        @Override
        public CharSequence convertResultToString(Object result) {
            if (result instanceof ProductItem) {
                return ((ProductItem) result).getName();
            } else {
                return super.convertResultToString(result);
            }
        }
    }

    /**
     * Replaces the list reference without notifying; the filter calls notifyDataSetChanged right
     * after.
     */
    public void setList(ArrayList<ProductItem> list) {
        itemsList = list;
    }

    /**
     * Класс {@link ItemHolder} шаблон для отрисовки элементов  списка
     */
    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        public ImageView hThumbnail;
        TextView hText0;
        ImageView hButtonImage0;
        RelativeLayout hItemContainer;

          private ProductItem item;

        private OnProductsListItemClickListener itemListener;


        /**
         * Registers this holder as the click and touch listener on the row container and as the
         * click listener on the button, then tags the container with the holder so onClick can
         * pass the holder on.
         */
        public ItemHolder(View view) {
            super(view);

            hText0 = view.findViewById(R.id.text_item_0);
            hThumbnail = view.findViewById(R.id.image_item);
            hButtonImage0 = view.findViewById(R.id.button_item_image_0);
            hItemContainer = view.findViewById(R.id.item_container);

            hItemContainer.setOnClickListener(this);
            hItemContainer.setOnTouchListener(this);


            view.findViewById(R.id.item_container).setOnClickListener(this);
            view.findViewById(R.id.button_item_0).setOnClickListener(this);

            view.findViewById(R.id.item_container).setTag(this);
        }

        @Override
        public void onClick(View v) {
           switch (v.getId()) {
               case R.id.item_container:
                   itemListener.onItemClick((RecyclerView.ViewHolder) v.getTag(), item);
               break;

               case R.id.button_item_0:
                   if (itemListener != null) {
                       // getAdapterPosition gives the holder's current adapter position, which can
                       // differ from the bound position after removals, and is
                       // RecyclerView.NO_POSITION when the holder has none.
                       itemListener.onButton0Click(getAdapterPosition(), item);
                   }
                   break;
           }
        }

        /**
         * Fades the row while it is pressed: the animation starts on ACTION_DOWN and is cleared on
         * ACTION_UP or ACTION_CANCEL.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Animation startAnimation = AnimationUtils
                        .loadAnimation(App.Companion.getContext(), R.anim.alpha_recycler_view_item);
                if (!startAnimation.hasStarted()) {
                    view.startAnimation(startAnimation);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                view.clearAnimation();
            }

            // Returning false leaves the touch unconsumed, so the container's click listener still
            // receives the tap.
            return false;
        }

        /**
         * Called on each bind so that clicks report the product this reused holder currently
         * shows.
         */
        public void setItem(ProductItem item) {
            this.item = item;
        }

        public void setItemListener(OnProductsListItemClickListener itemListener) {
            this.itemListener = itemListener;
        }
    }

    /**
     * Replaces the list reference like setList, but sends no notification.
     */
    public void setData(ArrayList<ProductItem> itemsList) {
        this.itemsList = itemsList;
    };
}
