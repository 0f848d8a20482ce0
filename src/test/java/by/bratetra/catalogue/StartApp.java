/*
 * Builds the launcher activity from a launcher intent under Robolectric, drains the main looper,
 * then prints the activity's visible texts and, when a dialog is showing, that dialog's texts. The
 * texts method walks a view tree depth first: it skips hidden views with their subtrees and
 * records non-empty TextView text. For an AdapterView it asks the adapter for each row instead of
 * visiting attached children.
 */
package by.bratetra.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import by.bratetra.catalogue.ui.main_views.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would (README): the stand-in server, then the launcher activity with the
 * launcher intent, and prints what the screen shows. Run only by the README's start command.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs the tasks already due on the main looper, so work the splash screen posted during
        // setup shows before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        // Null when no dialog was created; a dismissed dialog is skipped by isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView());
        }
    }

    static void print(View root) {
        for (String text : texts(root)) {
            System.out.println(text);
        }
    }

    /** The texts of the shown views under root, list rows included, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so the walk returns before
        // descending.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Rows come from the adapter rather than the attached children, so every item is read even
        // when it is not laid out; a null convertView makes the adapter build a fresh row each
        // time.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, which gives the layout order of the result.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
