/*
 * Wraps a caller-built Dialog in a fragment: onCreateDialog simply returns whatever the public
 * dialog field holds.
 */
package com.altario.p2g.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class GenericDialogFragment extends DialogFragment
{
    public Dialog dialog = null;


    @Override
    public Dialog onCreateDialog(Bundle instance)
    {
        return dialog;
    }


}
