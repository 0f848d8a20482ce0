/*
 * Runs one sync pass and reports it through a PublishSubject. Subscribing to sync() fetches
 * certificates on an IO thread and saves the parsed list. Glide then preloads into its disk cache
 * each distinct URL from the current region's product, plant and news resources, plus the stored
 * certificate thumbnails. When every preload has either succeeded or failed, the subject emits 1.
 * All Rx work shares one CompositeDisposable, which is cleared on dispose, on a forwarded error,
 * or when the device is offline.
 */
package by.bratetra.catalogue.data.remote

import android.graphics.drawable.Drawable
import android.widget.Toast

import by.bratetra.catalogue.App
import by.bratetra.catalogue.data.DataManager
import by.bratetra.catalogue.data.Messenger
import by.bratetra.catalogue.data.models.Certificate
import by.bratetra.catalogue.database.DatabaseManager
import by.bratetra.catalogue.objects.managers.ExternalResourcesManager
import by.bratetra.catalogue.utils.InternetUtils
import by.bratetra.catalogue.utils.Utils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pawegio.kandroid.runOnUiThread

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import timber.log.Timber

/**
 * The subject is shared by all calls to sync(). Once an error has been sent on it, later
 * subscribers receive only that error.
 */
class SyncManager(private val dataManager: DataManager) {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val observable: PublishSubject<Int> = PublishSubject.create()

    fun clearDisposables() {
        compositeDisposable.clear()
    }

    fun add(disposable: Disposable) = compositeDisposable.add(disposable)

    private fun onError(throwable: Throwable) {
        try {
            observable.onError(throwable)
        } catch (e: Exception) { }
        clearDisposables()
    }

    /**
     * Does nothing when responseBody is null, even if a throwable is given. Otherwise the
     * throwable, if any, is forwarded first, and string() then consumes the body.
     */
    fun onError(responseBody: ResponseBody?, throwable: Throwable?) {
        if (responseBody != null) {
            if (throwable != null) onError(throwable)

            val string = responseBody.string()
            if (!Messenger.tryCatchMessage(string) && !Messenger.tryCatchDescriber(string) && Messenger.tryCatchThrowableMessage(throwable)) {
            }
        }
    }

    /**
     * Runs unit on the main thread one second later. The disposable is tracked, so
     * clearDisposables cancels a call that is still waiting.
     */
    fun withDelay(unit: () -> Unit) {
        val disposable: Disposable = Single.just(1)
            .delay(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                unit()
            }, { onError(it) })
        add(disposable)
    }

    fun sync(): Observable<Int> {
        // Each new subscription starts its own certificate sync. Disposing any one subscription
        // clears the shared CompositeDisposable, which cancels work started for other subscribers
        // too.
        return this.observable.doOnSubscribe { syncCertificates() }.doOnDispose(this::clearDisposables)
    }

    /**
     * An unsuccessful response or a null body skips saving but still goes on to syncFiles.
     */
    private fun syncCertificates() {
        val disposable: Disposable = dataManager.fetchCertificates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.isSuccessful && it.body() != null) {
                // the response body can be read only once
                val body = it.body()!!.string()
                // A body containing "message" is taken as a server message, so certificates are
                // not saved.
                if (!body.contains("message")) {
                    try {
                        dataManager.saveCertificates(Gson().fromJson(body, object : TypeToken<ArrayList<Certificate>>() {}.type))
                    } catch (e: Exception) {
                        // A parse or save failure is only logged and is not sent to subscribers.
                        Timber.e(e)
                    }
                }
            }
                // Whatever the answer, files are preloaded from stored certificates and resources.
                syncFiles()
            }, {
                // onError terminates the subject first, so the 1 that syncFiles emits later
                // reaches no one.
                onError(it)
                syncFiles()
            })

        add(disposable)
    }

    fun syncFiles() {
        // The set removes duplicates, so a URL shared by several sources is preloaded once. For
        // example, three product URLs and two plant URLs, one of them also a product URL, give
        // four loads.
        val set = hashSetOf<String>()
        val productsResources = ExternalResourcesManager.getResourcesForDownload(Utils.getCurrentRegion(), DatabaseManager.Table.TBL_PRODUCTS)
        val plantResources = ExternalResourcesManager.getResourcesForDownload(Utils.getCurrentRegion(), DatabaseManager.Table.TBL_PLANTS)
        val newsResources = ExternalResourcesManager.getResourcesForDownload(Utils.getCurrentRegion(), DatabaseManager.Table.TBL_NEWS)

        val certificates = dataManager.getCertificates()

        for (productsResource in productsResources) {
            set.add(productsResource.sourceUrl)
        }
        for (plantResource in plantResources) {
            set.add(plantResource.sourceUrl)
        }
        for (newsResource in newsResources) {
            set.add(newsResource.sourceUrl)
        }
        for (certificate in certificates) {
            set.add(certificate.pageThumbnail)
        }

        // Both counters are shared by every listener, and the pass ends when their sum equals the
        // set size.
        var resourceReady = 0
        var loadFailed = 0

        // With nothing to load, preloading is finished at once.
        if (set.isEmpty()) onFinish(true)

        for (item in set) {
            Glide.with(App.context)
                .load(item)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .addListener(object : RequestListener<Drawable> {
                    // Returning true marks the failure as handled, so Glide does not pass it on to
                    // the preload target.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        loadFailed++
                        if (isFinish(set, resourceReady, loadFailed)) {
                            // With four URLs where three load and one fails, the fourth callback
                            // brings the sum to four and reports failure.
                            onFinish(loadFailed == 0)
                        }
                        return true
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        resourceReady++
                        if (isFinish(set, resourceReady, loadFailed)) {
                            onFinish(loadFailed == 0)
                        }
                        return true
                    }
                })
                .preload()
        }
    }

    /**
     * A failure is only logged, with a fresh Exception for its stack trace, and subscribers get
     * the same 1 either way.
     */
    private fun onFinish(isSuccess: Boolean) {
        if (!isSuccess)
            Timber.e(Exception())
        observable.onNext(1)
    }

    /**
     * Exact equality makes this true only on the last callback, so onFinish runs once for a
     * non-empty set.
     */
    private fun isFinish(set: Collection<String>, resourceReady: Int, loadFailed: Int): Boolean {
        return set.size == resourceReady + loadFailed
    }

    /**
     * When offline, shows the message on the UI thread, cancels tracked work and returns true.
     */
    fun errorIfDisconnected(): Boolean {
        if (InternetUtils.isDisconnected(App.context)) {
            runOnUiThread {
                Toast.makeText(App.context, "Перевірте підключення та спробуйте ще раз.", Toast.LENGTH_SHORT).show()
            }
            clearDisposables()
            return true
        }
        return false
    }

}
