/*
 * Checks the certificates feature under Robolectric, starting from a first launch that downloads a
 * region's catalogue. One test waits for the sync to store the region's three certificates, reads
 * the grid's titles in display order, and taps the second to see which image URL the detail screen
 * receives. The other test opens a region with no certificates and expects the empty-state text in
 * place of the grid. openCertificates is the shared route from the main screen's menu to the
 * certificates screen.
 */
package by.bratetra.catalogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import by.bratetra.catalogue.data.RepositoryHelper;
import by.bratetra.catalogue.mvp.CertificateDetailActivity;
import by.bratetra.catalogue.mvp.CertificatesActivity;
import by.bratetra.catalogue.ui.main_views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Certificates synced from the server into Room when the main screen opens, listed, and
 * opened. Room's database is process-wide, so it outlives a method; picking a region clears it
 * (logout).
 */
public class CertificatesTest extends AppTestBase {

    @Test
    public void theRegionsCertificatesAreStoredListedAndATapOpensTheImage() throws Exception {
        MainActivity main = mainScreen(1);
        // The sync runs in the background after the main screen opens, so the count is polled
        // rather than read once.
        waitUntil(() -> RepositoryHelper.INSTANCE.getDataManager().getCertificates().size() == 3);

        CertificatesActivity certificates = openCertificates(main);
        RecyclerView grid = certificates.findViewById(R.id.rvBody);
        List<String> titles = new ArrayList<>();
        // Only laid-out children are counted, so this relies on all three cards fitting on the
        // screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("UA Registration certificate: Herbaron 500 SC",
            "UA Registration certificate: Fungistop 250 EC", "UA Quality management certificate ISO 9001"), titles);

        grid.getChildAt(1).performClick();
        Intent detail = shadowOf(certificates).getNextStartedActivity();
        assertEquals(CertificateDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the thumbnail's URL, the one the grid shows.
        assertEquals("http://catalog.api.example/files/ua/certificate_192_thumb.png",
            detail.getStringExtra("image_url"));
        // Setting up the detail screen with that intent checks only that it starts without
        // throwing.
        Robolectric.buildActivity(CertificateDetailActivity.class, detail).setup();
    }

    @Test
    public void aRegionWithoutCertificatesShowsTheEmptyState() throws Exception {
        // Position 3 in the region list is a region whose data has no certificates.
        CertificatesActivity certificates = openCertificates(mainScreen(3));
        TextView empty = certificates.findViewById(R.id.tvEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(certificates.getString(R.string.certificates_not_available), empty.getText().toString());
        assertEquals(View.GONE, certificates.findViewById(R.id.rvBody).getVisibility());
    }

    /** The menu's certificates item, and the screen it starts. */
    private CertificatesActivity openCertificates(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.certificates_menu_item);
        CertificatesActivity certificates = Robolectric.buildActivity(CertificatesActivity.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the work the new screen posted to the main looper before the caller reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return certificates;
    }
}
