/*
 * Screen that lists certificates in a RecyclerView and opens a detail screen on tap. onCreate
 * attaches the adapter and item spacing, then asks the injected presenter to load. The presenter
 * answers through showCertificates, which toggles between the list and an empty-state message. The
 * activity also acts as the adapter's click listener. A tap passes the item's thumbnail URL to
 * CertificateDetailActivity.
 */
package by.bratetra.catalogue.mvp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import by.bratetra.catalogue.R
import by.bratetra.catalogue.data.models.Certificate
import by.bratetra.catalogue.utils.ItemDecorationGrid
import by.bratetra.catalogue.utils.Utils

import com.arellomobile.mvp.presenter.InjectPresenter

import kotlinx.android.synthetic.main.activity_certificates.*

class CertificatesActivity : BaseActivity(), CertificatesActivityView, BaseAdapter.OnItemClickListener<Certificate> {

    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, CertificatesActivity::class.java)
        }
    }

    private val layoutId = R.layout.activity_certificates

    override fun getLayoutId(): Int = layoutId

    // Moxy creates and binds this presenter, so it is ready by the time onCreate calls load().
    @InjectPresenter
    lateinit var presenter: CertificatesActivityPresenter

    // This activity is passed in as the click listener, so taps arrive in onItemClick.
    private val adapter: CertificateAdapter by lazy { CertificateAdapter(this@CertificatesActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupView()

        // The adapter is attached first, because load() may call showCertificates right away.
        presenter.load()

        findViewById<TextView>(R.id.toolbar_title).text = Utils.getStringById(R.string.menu_certificates)

        findViewById<TextView>(R.id.tvEmpty).text = Utils.getStringById(R.string.certificates_not_available)
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<RecyclerView>(R.id.rvBody).adapter = adapter
        findViewById<RecyclerView>(R.id.rvBody)._setDevider(R.dimen.divider_recycler_view)
    }

    // On an empty list the adapter is left unchanged, and only the visibility swaps to the empty
    // message.
    override fun showCertificates(list: List<Certificate>) {
        if (list.isEmpty()) {
            findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvBody).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvBody).visibility = View.VISIBLE
            adapter.setItems(list)
        }
    }

    override fun onItemClick(item: Certificate, position: Int) {
        // Calls the interface's default implementation before starting the detail screen.
        super<BaseAdapter.OnItemClickListener>.onItemClick(item, position)
        startActivity(CertificateDetailActivity.getIntent(this, item.pageThumbnail))
    }

}

/**
 * Adds grid spacing using the layout manager's span count, read when this is called. Any other
 * layout manager, or none, counts as one span. The dimension is converted to whole pixels by
 * getDimensionPixelOffset.
 */
fun RecyclerView._setDevider(dimenRes: Int) {
    val spanCount = if (layoutManager is GridLayoutManager) {
        (layoutManager as GridLayoutManager).spanCount
    } else {
        1
    }
    val spacingInPixels = context.resources.getDimensionPixelOffset(dimenRes)
    addItemDecoration(ItemDecorationGrid(spacingInPixels, spanCount))
}
