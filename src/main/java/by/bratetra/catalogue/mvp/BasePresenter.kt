/*
 * Base presenter that gives subclasses a data manager, the app context, one shared set of Rx
 * subscriptions, and helpers for errors and connectivity. Subscriptions passed to add() are
 * cleared whenever an attached view is destroyed, so they follow the view, not the presenter. The
 * error handlers hide the view's loader and turn a server error body into a toast. A Describer
 * with field errors is tried first, then a plain Message. The connectivity checks toast when the
 * device is offline, and catchDisconnected also schedules the given action to run again.
 */
package by.bratetra.catalogue.mvp

import android.content.Context

import by.bratetra.catalogue.App
import by.bratetra.catalogue.data.DataManager
import by.bratetra.catalogue.data.RepositoryHelper
import by.bratetra.catalogue.data.general.Data
import by.bratetra.catalogue.data.general.Describer
import by.bratetra.catalogue.data.general.Message
import by.bratetra.catalogue.utils.InternetUtils

import com.arellomobile.mvp.MvpPresenter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import retrofit2.Response

import timber.log.Timber

abstract class BasePresenter<I : BaseMvpView> : MvpPresenter<I>() {

    abstract fun inject()

    // Injection runs before the fields below are initialised
    init {
        inject()
    }

    var dataManager: DataManager = RepositoryHelper.dataManager
    var baseContext: Context = App.context

    private val disposables = CompositeDisposable()

    override fun destroyView(view: I) {
        super.destroyView(view)
        // clear() rather than dispose() keeps the container reusable when a view attaches again.
        clearDisposables()
    }

    fun clearDisposables() {
        disposables.clear()
    }

    fun add(disposable: Disposable) = disposables.add(disposable)

    open fun onError(throwable: Throwable) {
        viewState.hideLoading()
        Timber.e(throwable)
    }

    /**
     * Same as the one-argument version, but also shows msg to the user.
     */
    fun onError(throwable: Throwable, msg: String) {
        throwable.let {
            viewState.hideLoading()
            viewState.toast(msg)
            Timber.e(it)
        }
    }

    open fun firstLoad() {
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        firstLoad()
    }

    /**
     * Returns whether the device is offline. When it is, the action is scheduled once through
     * withDelay and a toast is shown. The delayed run does no connection check of its own unless
     * unit calls this again.
     */
    open fun catchDisconnected(unit: () -> Unit): Boolean = with(InternetUtils.isDisconnected(baseContext)  ) {
        if (this) {
            withDelay(unit)
            viewState.toast("Check your connection and try again.")
        }
        this
    }

    fun withDelay(unit: () -> Unit) {
        // Example: called at time 0, unit runs on the main thread 10000 ms later, unless
        // clearDisposables or a destroyed view clears the subscription first.
        Single.just(1)
                .delay(10000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    unit()
                }, { onError(it) })
                .also { add(it) }
    }

    /**
     * Same offline check and toast, but nothing is scheduled.
     */
    open fun catchDisconnectedAndShowToast(unit: () -> Unit): Boolean = with(InternetUtils.isDisconnected(baseContext)  ) {
        if (this) {
            viewState.toast("Check the connection and try again.")
        }
        this
    }

    @Throws(IOException::class)
    open fun onError(responseBody: ResponseBody?, throwable: Throwable?) {
        viewState.hideLoading()
        // With no body nothing is shown; a throwable is also passed to onError, which logs it and
        // hides the loader again.
        responseBody?.let { body ->
            throwable?.let { onError(it) }
            // string() consumes the body, so it is read once here and both parsers get the same
            // text.
            body.string().let {
                // A body whose errors are missing or empty falls through to the message parser.
                if (tryCatchDescriber(it)) return
                if (tryCatchMessage(it)) return
            }
        }
    }

    /**
     * Takes the last entry of the errors map and the first text in its list. If the map iterates
     * email then password, and password holds [b, c], the toast shows b. Any parse failure, null
     * or empty list gives false.
     */
    private fun tryCatchDescriber(string: String) = try {
        Gson().fromJson(string, Describer::class.java)
            ?.errors
            ?.entries
            ?.lastOrNull()
            ?.value
            ?.firstOrNull()
            ?.let {
                viewState.toast(it)
                true
            } ?: false
    } catch (e: Throwable) {
        Timber.e(e)
        false
    }
    /**
     * False means no toast was shown, either because parsing failed or because message was null.
     */
    private fun tryCatchMessage(string: String) = try {
        Gson().fromJson(string, Message::class.java)
            ?.message
            ?.let {
                viewState.toast(it)
                true
            } ?: false
    } catch (e: Throwable) {
        Timber.e(e)
        false
    }



    @Deprecated("Заменить потом на другой onError")
    @Throws(IOException::class)
    open fun <T> onError(response: Response<T>?, throwable: Throwable?) {
        viewState.hideLoading()
        // Only the error body is passed on, so a response with no error body shows nothing and the
        // throwable is not logged.
        response?.errorBody()?.let { onError(it, throwable) }
    }

    fun logout() {
        dataManager.logout()
    }

    fun <T> tryCatchDataSucessMessage(response: Response<Data<T>>?) {
        // Toasts the success message carried in a Data wrapper; a null response, body or message
        // shows nothing.
        response?.body()?.message?.let {
            viewState.toast(it)
        }
    }
    fun <T : Message> tryCatchSuccessMessage(response: Response<T>?) {
        response?.body()?.message?.let {
            viewState.toast(it)
        }
    }

    @Throws(IOException::class)
    open fun onMessageError(responseBody: ResponseBody?, throwable: Throwable?) {
        responseBody?.let { body ->
            throwable?.let { onError(it) }
            // Unlike onError(), this does not hide the loader. The fixed text is used when the body
            // is not JSON or its message is null.
            val message = try { Gson().fromJson(body.string(), Message::class.java)?.message } catch (e: JsonSyntaxException) { null } ?: "Something happened. Try again later."
            viewState.toast(message)
        }
    }

}
