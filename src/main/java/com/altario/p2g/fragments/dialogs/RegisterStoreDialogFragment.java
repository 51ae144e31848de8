/*
 * Shows a store confirmation dialog during registration and hands the outcome to the
 * RegisterFragment found by tag. If the caller has set store, the dialog offers "set as my store"
 * or a different store. If store is null, it shows StoreManager's current selection, and the top
 * button leads to changing it. The texts are chosen in onResume, and onClick branches on store at
 * click time, so both follow the value of store at those moments.
 */
package com.altario.p2g.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.RegisterFragment;

import java.util.HashMap;

public class RegisterStoreDialogFragment extends DialogFragment implements
    View.OnClickListener
{
    private TextView storeNameHeader;
    private TextView storeName;
    private Button topButton;
    private Button bottomButton;
    private ImageView closeButton;
    /**
     * Fetched in onCreateDialog by the class's simple name as the tag. Every click path that calls
     * into it needs that fragment to be present in the activity's support manager.
     */
    private RegisterFragment registerFragment;
    public Store store;

    public RegisterStoreDialogFragment()
    {
    }


    /**
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity()).setInverseBackgroundForced(
                        Build.VERSION.SDK_INT < 11);
        View view =
                getActivity().getLayoutInflater().inflate(R.layout.common_register_store_dialog,
                        null);
        builder.setView(view);
        // The views are cached in fields because onResume and onClick use them after creation.
        storeNameHeader = (TextView) view.findViewById(R.id.register_store_dialog_store_name_header);
        storeName = (TextView) view.findViewById(R.id.register_store_dialog_store_name);
        topButton = (Button) view.findViewById(R.id.register_store_dialog_button_top);
        bottomButton = (Button) view.findViewById(R.id.register_store_dialog_button_bottom);
        closeButton = (ImageView) view.findViewById(R.id.register_store_dialog_close_button);
        registerFragment =
                (RegisterFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                        RegisterFragment.class.getSimpleName());

        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        return builder.create();
    }


    @Override
    public void onResume()
    {
        // Texts are filled after super.onResume() and depend on store at that moment, not at
        // creation.
        super.onResume();

        if (store != null)
        {
            String name = store.name + " " + store.address;
            // With a found store, both buttons get texts from resources. In the else branch, the
            // buttons keep whatever texts the layout defines.
            storeNameHeader.setText(getString(R.string.register_store_dialog_foundStore));
            storeName.setText(name);
            topButton.setText(R.string.register_store_dialog_foundStore_button_text);
            bottomButton.setText(R.string.register_store_dialog_changeFoundStore_button_text);
        }
        else
        {
            // With no found store, StoreManager must already hold a selected store, because its
            // name and address are read directly.
            String name =
                    StoreManager.getInstance().selectedStore.name + " " + StoreManager.getInstance().selectedStore.address;
            storeNameHeader.setText(getString(R.string.register_store_dialog_currentStore_info));
            storeName.setText(name);
        }
    }


    @Override
    public void onClick(View v)
    {
        if (v == topButton)
        {
            // With no found store, the top button means "change my store", the same action the
            // bottom button takes when a store is present.
            if (store == null)
            {
                registerFragment.changeStore();
                dismiss();
            }
            else
            {
                // User pressed "set as my store" button
                Logger.getInstance().logAnalytics(
                        new HashMap<String, Object>()
                        {
                            {
                                put("KeyEventCategory", "Register");
                                put("KeyEventAction", "Set As My Store");
                                put("KeyEventLabel", "");
                                put("KeyEventValue", -1);
                            }
                        });

                // selectStore runs before onStoreSelected, so the manager already holds the new
                // store when the register fragment is notified.
                StoreManager.getInstance().selectStore(store);
                registerFragment.onStoreSelected();
                dismiss();
                // Clearing store after dismissing means a later onResume of this same instance
                // shows the current-store text.
                store = null;
            }
        }
        else if (v == bottomButton)
        {
            if (store == null)
            {
                // No store entered so just close the dialog
                dismiss();
            }
            else
            {
                Logger.getInstance().logAnalytics(
                        new HashMap<String, Object>()
                        {
                            {
                                put("KeyEventCategory", "Register");
                                put("KeyEventAction", "Different Store");
                                put("KeyEventLabel", "");
                                put("KeyEventValue", -1);
                            }
                        });

                // The "different store" choice logs its event first and then hands off to the
                // register fragment's store-change flow.
                registerFragment.changeStore();
                dismiss();
            }
        }
        else if (v == closeButton)
        {
            // The close icon only dismisses. It leaves store and the StoreManager selection
            // unchanged.
            dismiss();
        }
    }
}
