/*
 * Base dialog fragment that inflates one shared frame with a content area and a bottom area, then
 * lets subclasses fill them through the setContent and setBottom hooks called inside onCreateView.
 * Title presence and cancelability come from protected fields that a concrete builder copies onto
 * the instance before showing it. The click listener field is also set by builders and read by the
 * subclasses' click handlers.
 */
package by.bratetra.catalogue.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import by.bratetra.catalogue.R;

public class DialogCommon extends DialogFragment {
    protected LinearLayout vContentContainer;
    protected LinearLayout vBottomContainer;
    protected boolean isWithTitle = false;
    protected boolean isCancelable = false;

    protected IDialogClickListener dialogClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With attachToRoot true the inflater returns the container when one is given, otherwise
        // the root of the inflated layout; the lookups below search whichever is returned.
        View view = inflater.inflate(R.layout.dialog_common_frg, container, true);

        vContentContainer = view.findViewById(R.id.contentLayout);
        vBottomContainer = view.findViewById(R.id.button_container);

        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The hooks must run after both containers are looked up, since subclasses inflate into
        // vContentContainer and vBottomContainer; run earlier, those fields would still be null.
        setContent();
        setBottom();

        // With a title, getTitle supplies the text, which is null unless a subclass overrides it;
        // without one the window is asked to drop its title bar.
        if (isWithTitle()) {
            getDialog().setTitle(getTitle());
        } else {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // The default of false keeps back press and outside taps from dismissing the dialog.
        setCancelable(isCancelable);

        return view;
    }

    protected boolean isWithTitle() {

        return isWithTitle;
    }

    protected String getTitle() {

        return null;
    }

    protected void setBottom() {
    }

    protected void setContent() {

    }

    /**
     * Buttons 0 and 1 each have a no-argument and a code-taking form; the onClick handlers here
     * call only the no-argument forms.
     */
    public interface IDialogClickListener {

        void onButton0Click();
        void onButton0Click(int code);

        void onButton1Click();

        void onButton1Click(int code);
    }

    /**
     * Holds the shared flags; each concrete builder's build copies them into the dialog, and
     * subclass builders override the setters to return their own type so chaining keeps its
     * methods.
     */
    public static class Builder {
        protected boolean isWithTitle = false;
        protected boolean isCancelable = false;

        public Builder setHasTitle(boolean isWithTitle) {
            this.isWithTitle = isWithTitle;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }
    }
}
