/*
 * Dagger singleton component that does field injection into activities, fragments, the data
 * manager holder, a presenter and the download service. Each overload takes one concrete receiving
 * type.
 */
package by.bratetra.catalogue.di.components

import by.bratetra.catalogue.data.DataManagerHolder
import by.bratetra.catalogue.mvp.BaseActivity
import by.bratetra.catalogue.mvp.BaseFragment
import by.bratetra.catalogue.mvp.CertificatesActivityPresenter
import by.bratetra.catalogue.services.DownloadService

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component
interface AppComponent {

    /**
     * Fully qualified because the mvp BaseActivity imported above has the same simple name; the
     * two overloads are told apart only by parameter type.
     */
    fun inject(baseActivity: by.bratetra.catalogue.ui.common.BaseActivity)

    fun inject(baseActivity: BaseActivity)

    fun inject(baseFragment: BaseFragment)

    fun inject(dataManagerHolder: DataManagerHolder)

    fun inject(presenter: CertificatesActivityPresenter)

    fun inject(downloadService: DownloadService)
}
