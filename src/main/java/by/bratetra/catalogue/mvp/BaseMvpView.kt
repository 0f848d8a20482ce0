/*
 * Common view contract for presenters: the loader methods are abstract, while the toasts have
 * default bodies that find an Activity, either the view itself or a fragment's host. Other view
 * types, or a fragment with no activity, show nothing.
 */
package by.bratetra.catalogue.mvp

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Toast

import com.arellomobile.mvp.MvpView

interface BaseMvpView : MvpView {

    fun hideLoading()

    fun showLoading()

    fun toast(id: Int) {
        when(this) {
            is Activity ->  this
            is Fragment -> this.activity
            else -> null
        }?.let {
            Toast.makeText(it, id, Toast.LENGTH_LONG)
                    .show()
        }
    }

    fun toastIsDisabled() {}

    fun toastIsDevelop() {}

    fun toast(string: String) {
        when(this) {
            is Activity ->  this
            is Fragment -> this.activity
            else -> null
        }?.let {
            Toast.makeText(it, string, Toast.LENGTH_LONG)
                    .show()
        }
    }

    /**
     * Does nothing by default, because toastIsDevelop is empty.
     */
    fun alertDisconnected(msg: String, unit: () -> Unit) = toastIsDevelop()

}
