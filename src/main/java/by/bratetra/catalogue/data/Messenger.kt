/*
 * Reports errors by logging them with Timber and showing at most one short toast. For a response
 * body it tries, in order, the JSON message field, the first error text of the last entry in the
 * errors map, and finally the throwable's own message, and stops at the first that shows a toast.
 */
package by.bratetra.catalogue.data

import android.widget.Toast
import by.bratetra.catalogue.App
import by.bratetra.catalogue.data.general.Describer
import by.bratetra.catalogue.data.general.Message
import com.google.gson.Gson
import okhttp3.ResponseBody
import timber.log.Timber
import java.io.IOException

object Messenger {
    fun onError(throwable: Throwable) {
        Timber.e(throwable)
    }

    @Throws(IOException::class)
    fun onError(responseBody: ResponseBody?, throwable: Throwable?) {
        // When the body is null nothing happens, and the throwable is not logged either.
        if (responseBody != null) {
            throwable?.let { onError(throwable) }

            // string() consumes the body, so it can be read only once; an IOException from it goes
            // to the caller.
            val string = responseBody.string()

            // Handlers are tried in turn until one of them shows a toast
            !tryCatchMessage(string) &&
                    !tryCatchDescriber(string) &&
                    tryCatchThrowableMessage(throwable)
        }
    }

    /**
     * Each parser catches any failure, logs it and returns false, so the next handler in the chain
     * still runs.
     */
    fun tryCatchMessage(string: String): Boolean = try {
        Gson().fromJson(string, Message::class.java)?.message?.let {
            Toast.makeText(App.context, it, Toast.LENGTH_SHORT).show()
            true
        } ?: false
    } catch (t: Throwable) {
        Timber.e(t)
        false
    }

    fun tryCatchDescriber(string: String): Boolean = try {
        val set
                = Gson().fromJson(string, Describer::class.java)
                ?.errors?.entries
        // errors is a HashMap, so the last entry follows hash order and not the order of the JSON.
        val errors
                = set?.lastOrNull()?.value
        errors?.firstOrNull()?.let {
            Toast.makeText(App.context, it, Toast.LENGTH_SHORT).show()
            true
        } ?: false
    } catch (t: Throwable) {
        Timber.e(t)
        false
    }

    fun tryCatchThrowableMessage(throwable: Throwable?): Boolean = try {
        throwable?.message?.let {
            Toast.makeText(App.context, it, Toast.LENGTH_SHORT).show()
            true
        } ?: false
    } catch (t: Throwable) {
        Timber.e(t)
        false
    }
}
