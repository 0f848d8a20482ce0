/*
 * Moxy presenter for the certificates screen. It gets its dependencies from the App component and
 * pushes dataManager's certificates to the view state in one synchronous call.
 */
package by.bratetra.catalogue.mvp

import by.bratetra.catalogue.App

import com.arellomobile.mvp.InjectViewState

@InjectViewState
class CertificatesActivityPresenter : BasePresenter<CertificatesActivityView>() {

    override fun inject() {
        App.appComponent.inject(this)
    }

    fun load() {
        viewState.showCertificates(dataManager.getCertificates())
    }
}
