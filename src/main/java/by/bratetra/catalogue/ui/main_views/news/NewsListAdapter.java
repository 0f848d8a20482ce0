/*
 * Binds a list of NewsItem to news_list_item rows: title, formatted date and one image. Row 0 gets
 * the large header image and later rows get the small thumbnail. Each branch clears and hides the
 * other image view, so a recycled row shows no picture from an earlier item. Each holder keeps the
 * NewsItem it was last bound to and, when its container is tapped, passes itself and that item to
 * the listener given in the constructor.
 */
package by.bratetra.catalogue.ui.main_views.news;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.models.NewsItem;
import by.bratetra.catalogue.utils.DateUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ItemHolder> {

    /**
     * Each adapter's holders call that adapter's own listener.
     */
    private OnNewsListItemClickListener itemListener;
    /**
     * Held by reference and set only through setData. Until it is set, getItemCount and
     * onBindViewHolder throw NullPointerException on the null list.
     */
    private ArrayList<NewsItem> listItems;
    /**
     * Static, so every adapter instance shares it; each bind overwrites it with the position just
     * bound.
     */
    private static Integer currentPosition;

    public NewsListAdapter(OnNewsListItemClickListener mItemClickListener) {
        itemListener = mItemClickListener;
    }

    public void setData(ArrayList<NewsItem> items) {
        listItems = items;
    }

    public ArrayList<NewsItem> getItemsList() {
        return listItems;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        currentPosition = position;
        NewsItem nItem = listItems.get(position);
        // Stored on each bind so that a recycled holder reports the item it currently shows, not
        // the one it first displayed.
        holder.newsItem = nItem;

        holder.hText0.setText(nItem.getTitle());
        holder.hText1.setText(DateUtils.getFormattedDateAsString(DateUtils.DateFormatCustom.dd_MMMM_yyyy, nItem.getDate()));

        // Row 0 uses the header path and every other row the thumbnail. For rows 0, 1 and 2 that
        // means header, thumbnail, thumbnail. An empty path in either case hides both image views.
        String path = position == 0 ? nItem.getImageHeaderPath() : nItem.getImageThumbnail();

        if (TextUtils.isEmpty(path)) {
            // Both drawables are cleared as well as hidden, so a recycled row cannot show the
            // previous item's picture when it is shown again.
            holder.hThumbnail.setImageDrawable(null);
            holder.hThumbnailSmall.setImageDrawable(null);
            holder.hThumbnail.setVisibility(View.GONE);
            holder.hThumbnailSmallContainer.setVisibility(View.GONE);
        }
        else if (position == 0) {

            // Row 0 shows only the large image, so the small container and its drawable are
            // cleared.
            holder.hThumbnailSmallContainer.setVisibility(View.GONE);
            holder.hThumbnailSmall.setImageDrawable(null);

            holder.hThumbnail.setVisibility(View.VISIBLE);
            Glide.with(holder.hThumbnail).load(nItem.getImageHeaderPath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_news_header_placeholder)
                    .into(holder.hThumbnail);
        }
        else {
            // Rows after 0 show only the small image, so the large view is hidden and emptied.
            holder.hThumbnail.setVisibility(View.GONE);
            holder.hThumbnail.setImageDrawable(null);

            holder.hThumbnailSmallContainer.setVisibility(View.VISIBLE);
            Glide.with(holder.hThumbnailSmall).load(nItem.getThumbnailPath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_news_placeholder)
                    .into(holder.hThumbnailSmall);
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView hText0;
        TextView hText1;
        public ImageView hThumbnail;
        public ImageView hThumbnailSmall;
        RelativeLayout hThumbnailSmallContainer;

        private NewsItem newsItem;

        public ItemHolder(View itemView) {
            super(itemView);

            hThumbnailSmallContainer = itemView.findViewById(R.id.rl_small_image_container);
            hText0 = itemView.findViewById(R.id.text_item_0);
            hText1 = itemView.findViewById(R.id.text_item_1);
            hThumbnail = itemView.findViewById(R.id.image_item);
            hThumbnailSmall = itemView.findViewById(R.id.image_item_small);
            LinearLayout vContainer = itemView.findViewById(R.id.item_container);
            vContainer.setOnClickListener(this);
            // The holder itself is the tag, so onClick reads it back from the clicked view and
            // hands it to the listener.
            vContainer.setTag(this);
        }

        @Override
        public void onClick(View v) {
            // A null listener makes taps do nothing. That happens when the fragment built the
            // adapter before any listener was set.
            if (v.getId() == R.id.item_container && itemListener != null) {
                itemListener.onItemClick((RecyclerView.ViewHolder)v.getTag(), newsItem);
            }
        }
    }
}
