package by.bratetra.catalogue.mvp

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import by.bratetra.catalogue.utils.ItemDecorationGrid

fun RecyclerView._setDevider(dimenRes: Int) {
    // Any layout manager other than a grid, or none, counts as one column.
    val spanCount = if (layoutManager is GridLayoutManager) {
        (layoutManager as GridLayoutManager).spanCount
    } else {
        1
    }
    // Fractional pixels are truncated; 4.5px becomes 4.
    val spacingInPixels = context.resources.getDimensionPixelOffset(dimenRes)
    addItemDecoration(ItemDecorationGrid(spacingInPixels, spanCount))
}
