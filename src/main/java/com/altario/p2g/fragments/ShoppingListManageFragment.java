/*
 * Shows a small menu for managing the shopping list and carries out the chosen action through the
 * ShoppingListFragment in the same activity. onCreateView inflates the layout, lets ButterKnife
 * fill the view fields, hides the clearing and unchecking options and their separators when facet
 * 1 is selected, and registers this fragment as the click listener. onClick finds the list
 * fragment by its simple class name as tag, so that fragment must already be added under that tag.
 * Each branch delegates to it or, for delete-all, clears local storage and sends a DELETE for all
 * items; every click then pops the back stack.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.persistence.FileManager;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$10;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$9;
import com.altario.p2g.activities.EmailListActivity;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.ShoppingListManager$7;
import com.altario.util.ActivityUtil;

public class ShoppingListManageFragment extends Fragment implements View.OnClickListener
{
    @InjectView(R.id.shoppingList_cancel_button) Button cancelButton;
    @InjectView(R.id.shoppingList_deleteAllCheckedItems_button) Button clearAllCheckedOffItemsButton;
    @InjectView(R.id.shoppingList_deleteAllItems_button) Button clearAllItemsButton;
    @InjectView(R.id.shoppingList_emailList_button) Button emailListButton;
    @InjectView(R.id.shoppingList_uncheckAllItems_button) Button uncheckAllItemsButton;
    @InjectView(R.id.separator_1) View manageListEmailShoppingListSeparator;
    @InjectView(R.id.separator_2) View manageListClearItemsSeparator;
    @InjectView(R.id.separator_3) View manageListClearCheckedOffItemsSeparator;

    public static ShoppingListManageFragment newInstance()
    {
        return new ShoppingListManageFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.p2g_manage_list_screen, container, false);
        ButterKnife.inject(this, view);

        // A null facets list skips the hiding; when it is non-null it needs at least two entries
        // or get(1) throws. With facet 1 selected only the email and cancel buttons remain
        // visible.
        if (ShoppingListManager.getInstance().facets != null && ShoppingListManager.getInstance().facets.get(1).selected)
        {
            clearAllItemsButton.setVisibility(View.GONE);
            clearAllCheckedOffItemsButton.setVisibility(View.GONE);
            uncheckAllItemsButton.setVisibility(View.GONE);

            manageListEmailShoppingListSeparator.setVisibility(View.GONE);
            manageListClearItemsSeparator.setVisibility(View.GONE);
            manageListClearCheckedOffItemsSeparator.setVisibility(View.GONE);
        }

        // Listeners are set on hidden buttons too; GONE views simply cannot be tapped.
        emailListButton.setOnClickListener(this);
        clearAllItemsButton.setOnClickListener(this);
        clearAllCheckedOffItemsButton.setOnClickListener(this);
        uncheckAllItemsButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view)
    {
        // Every branch below dereferences shoppingListFragment, so this relies on the list
        // fragment having been added with its simple class name as tag.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ShoppingListFragment shoppingListFragment = (ShoppingListFragment) fragmentManager.findFragmentByTag(ShoppingListFragment.class.getSimpleName());

        // Buttons are told apart by comparing against the injected fields' ids, which requires
        // onCreateView to have run and reset not yet to have cleared the fields.
        if (view.getId() == emailListButton.getId())
        {
            // Log the event
            shoppingListFragment.logEvent("Manage List", "Email Shopping List");

            // Opens the email list screen
            ActivityUtil.launchActivityWithAnimation(shoppingListFragment.getActivity(), EmailListActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left);

            // Clears needsSync; the delete-all branch sets it to true instead.
            ShoppingListManager.getInstance().needsSync = false;
        }

        else if (view.getId() == R.id.sl_manage_list_button)
            shoppingListFragment.openManageList();

        // Clear all items in shopping list
        else if (view.getId() == clearAllItemsButton.getId())
        {
            // Log the event
            shoppingListFragment.logEvent("Manage List", "Delete All");

            // Shown before the local clearing and the request; nothing in this method dismisses
            // it.
            ActivityUtil.showProgressDialog(shoppingListFragment.activity);

            // Clear the locally stored items
            ShoppingListManager manager = ShoppingListManager.getInstance();
            // Local copies go first (database rows, image files, the in-memory list), so local
            // state is empty whatever the server later replies.
            ApplicationDatabaseAdapter.getInstance().deleteDirtyProducts(false);
            ApplicationDatabaseAdapter.getInstance().markAllDirty(false);
            FileManager.getInstance().clearImages(false);
            manager.items.clear();

            // Delete all items of the list on the server (method 3 is DELETE)
            WSManagerShoppingListApi api = WSManagerShoppingListApi.getInstance();
            // The callback holds both the manager and the list fragment and is wrapped by the two
            // response listeners built below.
            ShoppingListManager$7 callback = new ShoppingListManager$7(manager, shoppingListFragment);
            // With base B, user guid U and list id L this yields B + "user/U/list/L/items"; B must
            // end in a slash, and missing preferences give empty segments such as B +
            // "user//list//items".
            StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getValue("ShoppingListsServiceURL"))
                .append("user/").append(api.preferences.getString("UserGuid", "")).append("/list/")
                .append(api.preferences.getString("ShoppingListId", "")).append("/items");
            // No body is sent, and the headers carry only the shopping list API key; the last two
            // arguments are the response listeners built around callback.
            Request request = new VolleyStringRequest(3, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("ShoppingListApiKey"), null, null),
                new WSManagerShoppingListApi$9(api, callback), new WSManagerShoppingListApi$10(api, callback));
            // The tag lets the Volley queue identify or cancel this request by its kind.
            request.setTag(WebServiceRequestEnum.DELETE_ALL_PRODUCTS);
            VolleyWebServiceManager.getInstance().enqueue(request);

            // Set right after enqueueing, before any response has arrived.
            ShoppingListManager.getInstance().needsSync = true;
        }

        // Clear items checked on shopping list
        else if (view.getId() == clearAllCheckedOffItemsButton.getId())
            shoppingListFragment.deleteCheckedItems();

        // Uncheck items in shopping list
        else if (view.getId() == uncheckAllItemsButton.getId())
            shoppingListFragment.uncheckAll();

        // Runs after every branch, closing this menu even while a started action such as the
        // delete request is still pending.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
