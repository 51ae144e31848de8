/*
 * Shows the user's receipts in a list that can be filtered and sorted through RefinableFragment.
 * The facet lists and loaded receipts live in the ReceiptsManager singleton. initFacets fills the
 * facet lists from string-array resources, setFilterFacets and setSortFacets store the user's
 * choices back there, and fetchData asks the manager for receipts with this fragment as the
 * delegate. The answer arrives in handleReceiptsSuccess, which fills the list, or in
 * handleReceiptsError, which offers a retry. Tapping a row records its position in the manager and
 * opens the receipt details screen.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.ReceiptDetailsActivity;
import com.altario.p2g.business.ReceiptsManager;
import com.altario.p2g.business.callbacks.ReceiptsDelegate;
import com.altario.p2g.gui.adapters.ReceiptAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receipts fragment.
 *
 */
public class ReceiptsListFragment extends RefinableFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ReceiptsDelegate {

    /**
     * Set as the list's empty view, so it shows whenever the adapter has no rows.
     */
    @InjectView(R.id.emptyElement)
    @Optional
    TextView receiptsEmptyTextView;
    @InjectView(R.id.receipts_list_view)
    @Optional
    ListView receiptsListView;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // The stub must be inflated with the receipts layout before ButterKnife.inject, because
        // the list and empty views only exist in the hierarchy after that.
        mContentStub.setLayoutResource(R.layout.p2g_receipts_list_fragment_layout);
        mContentStub.inflate();

        ButterKnife.inject(this, v);

        // Must be set before openFilters, which passes it to the filter screen and uses it to show
        // only the first selected filter facet as a chip.
        multipleFilterDisabled = Boolean.TRUE;
        // brandFacets serve as the filter list and categoryFacets as the sort list. openFilters
        // applies them and ends in fetchData, so every view creation starts a receipts request.
        openFilters(ReceiptsManager.getInstance().brandFacets,
                ReceiptsManager.getInstance().categoryFacets);

        // After recreation, the receipts the manager already holds are shown at once. On a fresh
        // start the adapter is set only by handleReceiptsSuccess.
        if (savedInstanceState != null) {
            showReceipts(ReceiptsManager.getInstance().receipts);
        }

        // These calls need receiptsListView to be non-null, so the receipts layout must contain
        // receipts_list_view despite the Optional binding.
        receiptsListView.setEmptyView(receiptsEmptyTextView);
        receiptsListView.setOnItemClickListener(this);

        return v;
    }

    /**
     * Show a retry dialog when loading the receipts failed.
     */
    @Override
    public final void handleReceiptsError() {
        // The progress dialog from fetchData or Retry is dismissed before the alert appears. The
        // alert is not cancelable, so it closes only through Retry, which shows progress again and
        // repeats the request with the same media type, or through Cancel, which leaves the list
        // as it was.
        ActivityUtil.dismissDialogForActivity(getActivity());

        final String message = getString(R.string.message_connectionError);

        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        ActivityUtil.showProgressDialog(getActivity());
                        ReceiptsManager.getInstance().getReceipts(ReceiptsListFragment.this,
                                "application/vnd.altario.receipts+json");
                    }
                }).setNegativeButton(R.string.alert_cancel, null).setMessage(message)
                .setCancelable(false).create().show();
    }

    /**
     * Set facet object in manager for selected facets.
     *
     * @param filterFacets {@link com.altario.CircularData.p2g.data.Facet}
     */
    @Override
    protected final void setFilterFacets(final ArrayList<Facet> filterFacets) {
        // Selected filter facets become the manager's brandFacets, the same list onCreateView
        // passes to openFilters as filter facets.
        ReceiptsManager.getInstance().brandFacets = filterFacets;
    }

    /**
     * Show list on success.
     *
     * @param receipts List of receipts
     */
    @Override
    public final void handleReceiptsSuccess(final List<Receipt> receipts) {
        // Dismisses the progress dialog, then replaces the adapter with one over the delivered
        // list.
        ActivityUtil.dismissDialogForActivity(getActivity());
        showReceipts(receipts);
    }

    /**
     * Set facet object in manager for selected sort facets.
     *
     * @param sortFacets {@link com.altario.CircularData.p2g.data.Facet}
     */
    @Override
    protected final void setSortFacets(final ArrayList<Facet> sortFacets) {
        // Sort facets are kept as the manager's categoryFacets.
        ReceiptsManager.getInstance().categoryFacets = sortFacets;
    }

    @Override
    protected final int getAdPlacement() {
        return 14;
    }

    @Override
    protected final void fetchData() {
        // Each fetch shows a progress dialog that only the two delegate callbacks dismiss.
        ActivityUtil.showProgressDialog(getActivity());
        ReceiptsManager.getInstance().getReceipts(ReceiptsListFragment.this,
                "application/vnd.altario.receipts+json");
    }

    @Override
    protected final void initFacets() {
        // Runs only when the view is created without saved state. Clearing the manager's shared
        // lists drops any earlier selections.
        final ReceiptsManager receiptsManager = ReceiptsManager.getInstance();

        receiptsManager.categoryFacets.clear();
        receiptsManager.brandFacets.clear();


        // Names and values are paired by index, so each values array must be at least as long as
        // its names array, or the loops throw ArrayIndexOutOfBoundsException. For names {Newest,
        // Oldest} and values {d, a}, the loop builds sort facets Newest/d and Oldest/a.
        final String[] sortNames = DataUtils.getAppContext().getResources()
                .getStringArray(R.array.p2g_sort_criteria_array_receipts);
        final String[] sortValues = DataUtils.getAppContext().getResources()
                .getStringArray(R.array.p2g_sort_criteria_values_array);
        // filterNames must not be empty, because the first filter facet is selected afterwards
        // through get(0).
        final String[] filterNames = DataUtils.getAppContext().getResources()
                .getStringArray(R.array.p2g_filter_criteria_array_receipts);
        final String[] filterValues = DataUtils.getAppContext().getResources()
                .getStringArray(R.array.p2g_filter_criteria_values_array);

        // Create sort facets.
        for (int index = 0; index < sortNames.length; index++) {
            final Facet facet = new Facet();

            facet.value = sortValues[index];
            facet.name = sortNames[index];
            facet.count = 1;

            receiptsManager.categoryFacets.add(facet);
        }

        // Create filters
        for (int index = 0; index < filterNames.length; index++) {
            final Facet facet = new Facet();

            facet.value = filterValues[index];
            facet.name = filterNames[index];
            facet.count = 0;

            receiptsManager.brandFacets.add(facet);
        }

        // Select the first filter facet.
        receiptsManager.brandFacets.get(0).selected = true;
    }

    private void showReceipts(final List<Receipt> receipts) {
        // A new adapter is created on each call, so the list shows exactly the given receipts.
        final ReceiptAdapter adapter = new ReceiptAdapter(getActivity(), receipts);

        receiptsListView.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // log pageview
        final String pageViewPath = "/planning/receipts/";
        // The page view and the browse event carry the same path, and both are logged on every
        // resume. The event map is filled through an anonymous HashMap subclass initializer
        // holding the event id, screen name and chain id.
        Logger.getInstance().logPageView(pageViewPath);

        // log lotame data
        Logger.getInstance().dispatch(new HashMap<String, Object>() {
            {
                put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                put("KeyLotameScreenName", pageViewPath);
                put("KeyLotameChainId",
                        ConfigurationManager.getInstance().getConfigValueText(
                                "ChainID"));
            }
        }
        );
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        // The position is handed over through the shared manager rather than the launch intent, so
        // it is stored before the details activity starts.
        ReceiptsManager.getInstance().selectedIndex = position;
        ActivityUtil.launchActivity(getActivity(), ReceiptDetailsActivity.class, false);
    }
}
