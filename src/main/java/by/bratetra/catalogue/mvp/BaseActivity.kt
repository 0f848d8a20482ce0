/*
 * Base activity for Moxy screens: it inflates the layout a subclass names, injects itself through
 * the app component, and implements the loading HUD, dialog and retry-alert parts of the view
 * interface. One HUD and one dialog are held in fields, so repeated show calls do nothing until
 * the current one is dismissed. Rx subscriptions passed to add() are cleared on every stop, so
 * they last only while the activity is in the foreground.
 */
package by.bratetra.catalogue.mvp

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.MenuItem
import android.view.View

import by.bratetra.catalogue.App

import com.arellomobile.mvp.MvpAppCompatActivity
import com.kaopiz.kprogresshud.KProgressHUD
import com.pawegio.kandroid.runDelayedOnUiThread

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import timber.log.Timber

abstract class BaseActivity : MvpAppCompatActivity(), BaseMvpView {

    /**
     * These four just forward to the default bodies in BaseMvpView.
     */
    override fun toast(id: Int) = super.toast(id)
    override fun toast(string: String) = super.toast(string)
    override fun toastIsDevelop() = super.toastIsDevelop()
    override fun toastIsDisabled() = super.toastIsDisabled()

    private var hud: KProgressHUD? = null

    private val disposables = CompositeDisposable()

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before injection, so injected fields are not yet filled while the
        // views inflate.
        setContentView(getLayoutId())
        App.appComponent.inject(this)
    }

    fun setDarkStatusBar() {
        findViewById<View>(android.R.id.content)?.let { view ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        view.systemUiVisibility
            }
        }
    }

    /**
     * Up navigation simply finishes this activity rather than going to a declared parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onStop() {
        super.onStop()
        // clear() disposes the current subscriptions but leaves the container usable, so add()
        // still works after a restart.
        disposables.clear()
    }

    override fun onDestroy() {
        // A HUD still showing is dismissed while its window is there.
        hideLoading()
        super.onDestroy()
        disposables.clear()
    }

    fun add(disposable: Disposable) = disposables.add(disposable)

    override fun showLoading() {
        // Guard keeps a second call from stacking another HUD over the first one.
        if (hud != null) return
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("Please, wait")
        hud?.show()
    }

    override fun hideLoading() {
        hud?.dismiss()
        hud = null
    }

    override fun alertDisconnected(msg: String, unit: () -> Unit) {
        // Repeat runs the retry action one second later on the UI thread; Cancel and any dismissal
        // reset the dialog field so the next showDialog call is accepted.
        AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("Repeat") { dialog, button ->
                    runDelayedOnUiThread(1000, unit)
                }
                .setNegativeButton("Cancel") { dialog, button -> dismissDialog() }
                .setOnDismissListener { dismissDialog() }
                .create()
                .also { showDialog(it) }
    }

    open fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    private var dialog: Dialog? = null

    fun showDialog(newDialog: Dialog?) {
        // While a dialog is held, the new one is dropped, not queued.
        if (dialog != null) return
        dialog = newDialog
        dialog?.show()
    }



    /**
     * The toolbar home item acts like the back key here, not like onSupportNavigateUp.
     */
    override fun onOptionsItemSelected(item: MenuItem)= when(item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    fun onThrowable(throwable: Throwable) {
        Timber.e(throwable)
    }

}
