/*
 * Generic RecyclerView adapter whose items sit in one list that subclasses can replace by
 * overriding getList(); count, lookup and setItems all go through that accessor. Binding code
 * calls setClickListener for each row to route taps and long presses to the optional listener.
 */
package by.bratetra.catalogue.mvp

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseAdapter<E : Any, VH : RecyclerView.ViewHolder>(
        private val onItemClickListener: OnItemClickListener<E>? = null
) : RecyclerView.Adapter<VH>() {

    interface OnNextPageListener {
        fun onNextPage(page: Int)
    }

    private val list = arrayListOf<E>()

    protected open fun getList() = list

    open fun getItem(position: Int) = getList()[position]

    open fun getItems() = getList()

    override fun getItemCount() = getList().size

    fun setClickListener(view: View, item: E, position: Int) {
        // With no listener, rows get no click handlers at all.
        onItemClickListener?.let {
            view.setOnClickListener {
                onItemClickListener.onItemClick(item, position)
            }
            view.setOnLongClickListener {
                onItemClickListener.onItemLongClick(item, position)
            }
        }
    }

    /**
     * Replaces the contents in place and redraws every row; the list object itself stays the same.
     */
    open fun setItems(newList: List<E>) {
        getList().clear()
        getList().addAll(newList)
        notifyDataSetChanged()
    }


    interface OnItemClickListener<in E> {
        fun onItemClick(item: E, position: Int) {}
        /**
         * Returns true by default, so long presses are consumed even when not overridden.
         */
        fun onItemLongClick(item: E, position: Int): Boolean = true
    }

}
