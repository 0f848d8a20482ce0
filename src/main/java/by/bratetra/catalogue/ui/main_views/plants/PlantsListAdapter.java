/*
 * Binds PlantItem objects to plants_list_item cells, each showing only a thumbnail loaded by
 * Glide. A holder keeps its bound item through setItem. When its container is tapped, it passes
 * itself and that item to the listener from the constructor, and a touch listener fades the cell
 * while it is pressed. remove deletes an entry from the held list and animates only that cell out.
 */
package by.bratetra.catalogue.ui.main_views.plants;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.models.PlantItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class PlantsListAdapter extends RecyclerView.Adapter<PlantsListAdapter.ItemHolder> {

    /**
     * Each adapter's holders call that adapter's own listener.
     */
    private OnPlantsListItemClickListener itemListener;
    private ArrayList<PlantItem> listItems;
    /**
     * Static, so every instance shares it. It holds the position most recently bound, and
     * getCurrentPosition returns null before the first bind.
     */
    private static Integer currentPosition;
    private boolean isHideActionButton = false;

    public PlantsListAdapter(OnPlantsListItemClickListener mItemClickListener) {
        itemListener = mItemClickListener;
    }

    public Integer getCurrentPosition() {
        return currentPosition;
    }

    public void setData(ArrayList<PlantItem> items) {
        listItems = items;
        // Each new list resets the flag that hideActionButton sets.
        isHideActionButton = false;
    }

    public ArrayList<PlantItem> getItemsList() {
        return listItems;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.plants_list_item, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        currentPosition = position;

        PlantItem nItem = listItems.get(position);
        // Stored on each bind so the click reports the item this recycled holder currently shows.
        holder.setItem(nItem);

        Glide.with(holder.hThumbnail)
                .load(nItem.getThumbnailPath())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_product_placeholder)
                .into(holder.hThumbnail);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        ImageView hThumbnail;
        RelativeLayout hItemContainer;
        private PlantItem item;

        public ItemHolder(View itemView) {
            super(itemView);

            hThumbnail = itemView.findViewById(R.id.image_item);

            hItemContainer = itemView.findViewById(R.id.item_container);
            hItemContainer.setOnClickListener(this);
            hItemContainer.setOnTouchListener(this);
            hItemContainer.setTag(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_container && itemListener != null) {
                itemListener.onItemClick((RecyclerView.ViewHolder)v.getTag(), item);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Each press loads a new alpha animation and starts it on the cell. Lifting the finger
            // or a cancel clears it, so the cell returns to normal.
            if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
                final Animation myAnim = AnimationUtils.loadAnimation(App.Companion.getContext(), R.anim.alpha_recycler_view_item);
                boolean isAnimStarted = myAnim.hasStarted();
                if (!isAnimStarted) {
                    view.startAnimation(myAnim);
                }
            }
            else if(motionEvent.getAction() ==MotionEvent.ACTION_UP || motionEvent.getAction() ==MotionEvent.ACTION_CANCEL) {
                view.clearAnimation();
            }
            // Returning false leaves the touch unconsumed, so the click listener still receives
            // the tap.
            return false;
        }

        public void setItem(PlantItem item) {
            this.item = item;
        }
    }

    public void hideActionButton() {
        this.isHideActionButton = true;
    }

    public void remove(int position) {
        // A position at or past the end returns without change; for example, with size 3, position
        // 3 is ignored.
        if (position >= listItems.size()) { return; }
        listItems.remove(position);
        // The list is the one passed to setData, held by reference, so the caller's list also
        // loses the entry. notifyItemRemoved animates just that cell instead of rebinding all of
        // them.
        notifyItemRemoved(position);
    }
}
