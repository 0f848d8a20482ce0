/*
 * Contract through which the certificates screen receives the list it displays.
 */
package by.bratetra.catalogue.mvp

import by.bratetra.catalogue.data.models.Certificate

interface CertificatesActivityView : BaseMvpView {

    fun showCertificates(list: List<Certificate>)
}
