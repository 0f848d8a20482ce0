/*
 * Shows Certificate items as cards in a RecyclerView. The adapter inflates a card per view holder,
 * then on bind puts the item's pageTitle in the text view and loads its pageThumbnail through the
 * _load extension. Clicks are wired through BaseAdapter.setClickListener with the item and its
 * position. _load is also used by the detail screen to show one full image.
 */
package by.bratetra.catalogue.mvp

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import by.bratetra.catalogue.R
import by.bratetra.catalogue.data.models.Certificate

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class CertificateAdapter(onItemClickListener: BaseAdapter.OnItemClickListener<Certificate>) : BaseAdapter<Certificate, CertificateAdapter.ViewHolder>(onItemClickListener) {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val ivPreview: ImageView = view.findViewById(R.id.ivPreview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The !! throws a NullPointerException if the system service lookup returns null.
        val inflater = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?)!!
        return ViewHolder(inflater.inflate(R.layout.card_view_certificate, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = getItem(position)

        viewHolder.tvTitle.text = item.pageTitle

        viewHolder.ivPreview._load(item.pageThumbnail)

        setClickListener(viewHolder.itemView, item, position)
    }
}

/**
 * Glide ties the request to this view's lifecycle, caches on disk (DiskCacheStrategy.ALL) and
 * shows the news placeholder until the image arrives.
 */
fun ImageView._load(url: String) {
    Glide.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.ic_news_placeholder)
            .into(this)
}
