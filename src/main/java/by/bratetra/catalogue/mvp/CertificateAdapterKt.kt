package by.bratetra.catalogue.mvp

import android.widget.ImageView

import by.bratetra.catalogue.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Caches original and resized images on disk; the placeholder shows until loading finishes.
 */
fun ImageView._load(url: String) {
    Glide.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.ic_news_placeholder)
            .into(this)
}
