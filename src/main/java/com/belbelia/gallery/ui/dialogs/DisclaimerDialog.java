/*
 * Shows the disclaimer layout in a dialog with the CustomDialog style. The style is set in
 * onCreate because DialogFragment builds its Dialog later, in onCreateDialog, and applies the
 * style there.
 */
package com.belbelia.gallery.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbelia.gallery.R;

public class DisclaimerDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_disclaimer,container,false);
    }
}
