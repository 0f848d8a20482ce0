/*
 * Base for one-button dialogs: setBottom fills the bottom area with a single-button layout,
 * onCreateView sets its label and wires the click, and onClick notifies the listener's button 0
 * method and then dismisses. Subclasses add their content through setContent.
 */
package by.bratetra.catalogue.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.utils.Utils;

public class DialogWithOneActionCommon extends DialogCommon implements View.OnClickListener {
    private TextView vButtonText0;
    protected String buttonText0 = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        vButtonText0 = view.findViewById(R.id.dialog_btn_text_0);
        // buttonText0 must be assigned before the view is created, which the concrete builder's
        // build does; otherwise it shows the empty default.
        vButtonText0.setText(buttonText0);

        // The click target is the dialog_btn_0 container, while the label sits in the separate
        // dialog_btn_text_0 view.
        view.findViewById(R.id.dialog_btn_0).setOnClickListener(this);

        return view;
    }

    @Override
    protected void setContent() {
        super.setContent();
    }

    @Override
    protected void setBottom() {

        // Called from DialogCommon.onCreateView, before the button lookups above, so those views
        // exist by then.
        Utils.getViewByLayoutId(R.layout.dialog_one_action_common, vBottomContainer, true);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.dialog_btn_0:
                if (dialogClickListener != null) {
                    dialogClickListener.onButton0Click();
                }
                break;
        }

        // Dismisses after any click, whether or not a listener was supplied.
        this.dismiss();
    }

    /**
     * Holds the button label and listener for a subclass builder's build to copy onto the dialog.
     */
    public static class Builder extends DialogCommon.Builder {
        protected String buttonText0 = "";

        public Builder setButtonText0(String buttonText0) {
            this.buttonText0 = buttonText0;
            return this;
        }

        public Builder setOnClickListener(IDialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        @Override
        public Builder setHasTitle(boolean isWithTitle) {
            super.setHasTitle(isWithTitle);
            return this;
        }

        @Override
        public Builder setCancelable(boolean isCancelable) {
            super.setCancelable(isCancelable);
            return this;
        }

        protected IDialogClickListener dialogClickListener;
    }
}
