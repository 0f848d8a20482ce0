/*
 * Full-screen viewer for one certificate image, with an up button in the toolbar. getIntent stores
 * the URL under a key, and onCreate reads it back and loads it.
 */
package by.bratetra.catalogue.mvp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import by.bratetra.catalogue.R

import kotlinx.android.synthetic.main.activity_certificate_detail.*

class CertificateDetailActivity : AppCompatActivity() {

    companion object {
        /**
         * The "image_url" key must match the one imageUrl reads, or the image is never found.
         */
        fun getIntent(context: Context, url: String): Intent {
            return Intent(context, CertificateDetailActivity::class.java).apply {
                this.putExtra("image_url", url)
            }
        }
    }

    // Lazy, so the intent is read on first use in onCreate, not at construction; the !! throws if
    // the intent is null.
    private val imageUrl: String? by lazy { intent!!.getStringExtra("image_url") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_certificate_detail)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        // A missing extra falls back to an empty string because _load takes a non-null String.
        imageView._load(imageUrl ?: "")
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
