/*
 * Fragment counterpart of the base activity: onCreateView injects the fragment and inflates the
 * subclass layout, and the HUD, dialog and retry-alert parts of the view interface are implemented
 * here. The HUD needs the fragment's context and is dismissed on every stop. Dialogs follow the
 * same one-at-a-time rule as in the activity.
 */
package by.bratetra.catalogue.mvp

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import by.bratetra.catalogue.App

import com.arellomobile.mvp.MvpAppCompatFragment
import com.kaopiz.kprogresshud.KProgressHUD
import com.pawegio.kandroid.runDelayedOnUiThread

abstract class BaseFragment : MvpAppCompatFragment(), BaseMvpView {

    abstract fun getLayoutId(): Int

    override fun toast(id: Int) = super.toast(id)
    override fun toast(string: String) = super.toast(string)
    override fun toastIsDevelop() = super.toastIsDevelop()
    override fun toastIsDisabled() = super.toastIsDisabled()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every view creation, so injection repeats whenever the fragment's view is
        // recreated.
        App.appComponent.inject(this)
        return inflater.inflate(getLayoutId(), container, false)
    }

    private var hud: KProgressHUD? = null

    override fun showLoading() {
        // Before attach there is no context, so the call is skipped; the !! below relies on this
        // check.
        context ?: return
        if (hud != null) return
        // Unlike the activity's HUD, this one is not set non-cancellable.
        hud = KProgressHUD.create(context!!)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please, wait")
        hud?.show()
    }

    override fun hideLoading() {
        hud?.dismiss()
        hud = null
    }

    override fun onStop() {
        super.onStop()
        // Keeps a HUD from outliving the visible fragment; a later showLoading builds a fresh one.
        hideLoading()
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    private var dialog: Dialog? = null

    fun showDialog(newDialog: Dialog?) {
        if (dialog != null) return
        dialog = newDialog
        dialog?.show()
    }

    override fun alertDisconnected(msg: String, unit: () -> Unit) {
        // Needs the fragment to be attached, since context!! throws otherwise.
        AlertDialog.Builder(context!!)
                .setMessage(msg)
                .setPositiveButton("Repeat") { dialog, button ->
                    runDelayedOnUiThread(1000, unit)
                }
                .setNegativeButton("Cancel") { dialog, button -> dismissDialog() }
                .setOnDismissListener { dismissDialog() }
                .create()
                .also { showDialog(it) }
    }
}
