/*
 * Shows TraceryItem entries in a RecyclerView, each as an image plus justified description text.
 * getItemViewType gives position 0 its own layout and every later position the default layout, and
 * onCreateViewHolder inflates the matching one. ItemHolder looks up the same two view ids in both
 * layouts, so onBindViewHolder binds every row the same way. The list is held by reference through
 * setListItems and must be set before the RecyclerView asks for the item count.
 */
package by.bratetra.catalogue.ui.main_views.tracery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.models.TraceryItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.ArrayList;

public class TraceryListAdapter extends RecyclerView.Adapter<TraceryListAdapter.ItemHolder> {
    private ArrayList<TraceryItem> listItems;
    private static final int FIRST_TRACERY = 0;
    private static final int DEFAULT_TRACERY = 1;

    /**
     * Only swaps the reference; no change notification is sent from here.
     */
    public void setListItems(ArrayList<TraceryItem> listItems) {
        this.listItems = listItems;
    }

    @Override
    public TraceryListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the application context rather than the parent's context; attachToRoot is
        // false because RecyclerView attaches the view itself.
        switch (viewType) {
            case FIRST_TRACERY:
                View view = LayoutInflater.from(App.Companion.getContext())
                        .inflate(R.layout.tracery_first_item, parent, false);
                return new TraceryListAdapter.ItemHolder(view);
            case DEFAULT_TRACERY:
                View defaultView = LayoutInflater.from(App.Companion.getContext())
                        .inflate(R.layout.tracery_list_item, parent, false);
                return new TraceryListAdapter.ItemHolder(defaultView);
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        TraceryItem listItem = listItems.get(position);
        Integer traceryResDrawable = listItem.getDrawableRes();
        // Glide loads the drawable resource id into the image view and shows the placeholder until
        // the load finishes; items without a resource skip the load.
        if (traceryResDrawable != null) {
            Glide.with(holder.traceryImg.getContext())
                    .load(traceryResDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_product_placeholder)
                    .into(holder.traceryImg);
        }
        holder.traceryDescription.setText(listItem.getDescription());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives FIRST_TRACERY and the tracery_first_item layout; any other position,
        // e.g. 3, gives DEFAULT_TRACERY and tracery_list_item.
        return ((position == 0) ? FIRST_TRACERY : DEFAULT_TRACERY);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView traceryImg;
        JustifiedTextView traceryDescription;

        public ItemHolder(View itemView) {
            super(itemView);
            // Both layouts must provide tracery_img and tracery_description, because one holder
            // class serves both view types.
            traceryImg = itemView.findViewById(R.id.tracery_img);
            traceryDescription = itemView.findViewById(R.id.tracery_description);
        }
    }
}
