/*
 * Application class that stores itself in a companion object so any code can reach the application
 * context, a lazily cached Locale and the Dagger component. onCreate sets up Picasso, Firebase
 * Analytics, Timber and Joda time, then builds appComponent, so appComponent can be read only
 * after onCreate has finished.
 */
package by.bratetra.catalogue

import android.content.Context
import android.content.Intent
import android.os.Process
import android.support.multidex.MultiDexApplication
import by.bratetra.catalogue.di.components.AppComponent
import by.bratetra.catalogue.di.components.DaggerAppComponent
import by.bratetra.catalogue.utils.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import net.danlew.android.joda.JodaTimeAndroid
import timber.log.Timber
import java.util.Locale

class App : MultiDexApplication() {
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private var locale: Locale? = null

    /**
     * Set when the object is constructed, so the companion's accessors can find this object before
     * onCreate runs.
     */
    init {
        instance = this
    }

    companion object {
        lateinit var instance: App
        lateinit var appComponent: AppComponent

        val context: Context
            get() = instance.applicationContext

        /**
         * The lock on instance is taken only while locale is null, and the second check inside it
         * stops two threads from both calling updateLocale.
         */
        fun getLocale(): Locale? {
            if (instance.locale == null) {
                synchronized(instance) {
                    if (instance.locale == null) {
                        updateLocale()
                    }
                }
            }
            return instance.locale
        }

        /**
         * Always replaces the cached locale; call it after the region language changes so later
         * getLocale calls return the new value.
         */
        fun updateLocale() {
            instance.locale = Locale(Utils.getCurrentRegionLanguage())
        }

        /**
         * Starts the launch activity in a new task, then kills this process so that all static
         * state, including locale and appComponent, is rebuilt; the !! throws if the package has
         * no launch intent.
         */
        fun restart() {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Process.killProcess(Process.myPid())
            System.exit(0)
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Memory cache size in bytes: 10 * 1024 * 1024 = 10 MiB. Picasso accepts one singleton and
        // throws if one already exists.
        Picasso.setSingletonInstance(Picasso.Builder(this).memoryCache(LruCache(10 * 1024 * 1024)).build())

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        Timber.plant(Timber.DebugTree())
        JodaTimeAndroid.init(this)
        // Built last; DataManagerHolder reads appComponent and fails if this has not run.
        appComponent = DaggerAppComponent.builder().build()
    }

}
