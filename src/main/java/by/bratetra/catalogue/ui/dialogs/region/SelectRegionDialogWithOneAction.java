package by.bratetra.catalogue.ui.dialogs.region;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.ui.dialogs.DialogCommon;
import by.bratetra.catalogue.ui.dialogs.DialogWithOneActionCommon;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;

/**
 * Dialog with the message, a list of regions and one button
 */
public class SelectRegionDialogWithOneAction extends DialogWithOneActionCommon {

    public static final String TAG = "SelectRegionDialogWithOneAction";

    /**
     * Only Builder.build() sets this. If it is null, onCreateView skips binding and onViewCreated
     * dismisses the dialog.
     */
    private SelectRegionDialogViewController viewController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Bind after super.onCreateView so the region views are looked up in the view it returns.
        if (this.viewController != null)
            this.viewController.setMainView(v);
        return v;
    }

    @Override
    protected void setContent() {
        super.setContent();
        // With attach set to true, the region layout is added into vContentContainer, where the
        // controller finds its ids.
        Utils.getViewByLayoutId(R.layout.dialog_select_region, vContentContainer, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fragments call onCreateView before onViewCreated, so tvMessage is bound before
        // updateMessage runs.
        super.onViewCreated(view, savedInstanceState);

        // A dialog the system recreated has no controller and no listener, so it closes itself.
        if (this.viewController == null) {
            dismiss();
            return;
        }
        // Update dialog
        this.viewController.updateMessage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_0:
                Integer selected = this.viewController.getSelectedPosition();
                // A null or negative index means no region is chosen. Returning here skips both
                // the callback and super.onClick for this click.
                if (selected == null || selected < 0) {
                    Utils.showShortToast(Utils.getStringById(R.string.err_region_not_selected));
                    return;
                }
                // The listener gets the index into the list items, not the region name.
                this.dialogClickListener.onButton0Click(selected);
                break;
        }

        // Every click reaches the base handler, including button 0 after its callback.
        super.onClick(v);
    }

    public static class Builder extends DialogWithOneActionCommon.Builder {
        protected String message = "";
        private ArrayList<String> listItems = new ArrayList<>();
        /**
         * The default of 0 preselects the first region, so the check in onClick fires only when a
         * caller passes a null or negative index.
         */
        private Integer selectedPosition = 0;

        public SelectRegionDialogWithOneAction.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Base setters are redeclared to return this subtype, so chained calls keep the
         * region-specific setters.
         */
        public SelectRegionDialogWithOneAction.Builder setButtonText0(String text) {
            super.setButtonText0(text);
            return this;
        }

        public SelectRegionDialogWithOneAction.Builder setHasTitle(boolean isWithTitle) {
            super.setHasTitle(isWithTitle);
            return this;
        }

        public SelectRegionDialogWithOneAction.Builder setCancelable(boolean isCancelable) {
            super.setCancelable(isCancelable);
            return this;
        }

        public SelectRegionDialogWithOneAction.Builder setOnClickListener(DialogCommon.IDialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        public SelectRegionDialogWithOneAction.Builder setListItems(ArrayList<String> listItems) {
            // The list is passed on by reference, so later changes to it show in the adapter's
            // next redraw.
            this.listItems = listItems;
            return this;
        }

        public SelectRegionDialogWithOneAction.Builder setSelectedPosition(Integer selectedPosition) {
            this.selectedPosition = selectedPosition;
            return this;
        }

        /**
         * Copies the base builder fields onto the dialog. The controller has no view yet and is
         * bound in onCreateView.
         */
        public SelectRegionDialogWithOneAction build() {
            SelectRegionDialogWithOneAction dialog = new SelectRegionDialogWithOneAction();

            dialog.isCancelable = this.isCancelable;
            dialog.isWithTitle = this.isWithTitle;
            dialog.buttonText0 = this.buttonText0;
            dialog.dialogClickListener = this.dialogClickListener;

            dialog.viewController = new SelectRegionDialogViewController();
            dialog.viewController.setMessage(this.message);
            dialog.viewController.setListItems(this.listItems);
            dialog.viewController.setSelectedPosition(this.selectedPosition);
            return dialog;
        }
    }
}
