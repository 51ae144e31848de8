/*
 * Shows the shopping list as an expandable list of titled sections, rebuilt from
 * ShoppingListManager's itemsBySection map and shared with ShoppingListExpandableAdapter. On
 * resume, when the manager's needsSync flag is set, it may refresh circular categories first, then
 * calls syncAfterSignIn. The manager reports back through the delegate callbacks, which rebuild
 * the sections through reloadSections. Checking or unchecking an item toggles its visibility at
 * once, moves it between its own section and "Checked Off" half a second later, and then persists
 * the state. Leaving for the details or manage screens clears needsSync so that the next onResume
 * skips the sync.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.SortingTypeBySourceEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.persistence.FileManager;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.activities.ShoppingListActivity;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.ShoppingListManager$10;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.p2g.business.callbacks.ShoppingListDelegate;
import com.altario.p2g.business.callbacks.ShoppingListDeleteAllDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.p2g.gui.adapters.ShoppingListExpandableAdapter;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.misc.ExpandedListView;
import com.altario.p2g.gui.misc.ShoppingListViewHolder;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.collections.ShoppingListItemsComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ShoppingListFragment provides a single shopping list from the available
 * shopping list items in {@link ShoppingListManager} without pagination/paging.
 */
public class ShoppingListFragment extends RefinableFragment implements
		ShoppingListDelegate, CircularCategoriesDelegate, View.OnClickListener, 
		ShoppingListUpdateDelegate,
		ShoppingListItemDelegate, ShoppingListDeleteAllDelegate
	{
	/** The preferences. */
	private final SharedPreferences prefs = DataUtils.getAppPreferences();

	/*
	 * Variables
	 */

	/** The view. */
	private View rootView;

	/** The activity. */
	ShoppingListActivity activity;

	/** The adapter. */
	ShoppingListExpandableAdapter adapter;

	/** The list view. */
	private ExpandedListView listView;
	
	/** The manage button. */
	private ImageButton manageButton;

	/** The sections. */
	private List<ShoppingListSection> sections = new ArrayList<ShoppingListSection>();

	/*
	 * Constructors
	 */

	/**
	 * Instantiates a new shopping list fragment.
	 */
	public ShoppingListFragment()
	{
	}

	/*
	 * Lifecycle
	 */

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		// The base fragment's view must exist first, because it supplies mContentStub, which is
		// inflated next.
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// The stub has to be inflated before any findViewById call, since the list view lives in
		// this layout.
		mContentStub.setLayoutResource(R.layout.fragment_shopping_list);
		mContentStub.inflate();

		filterDisabled = true;
		multipleFilterDisabled = true;
		listView = (ExpandedListView) rootView.findViewById(R.id.expandable_list);
		listView = (ExpandedListView) rootView.findViewById(R.id.expandable_list);

		// The manage button is owned by the host activity, so this cast requires the host to be a
		// ShoppingListActivity.
		manageButton = ((ShoppingListActivity) getActivity()).manageListButton;
		manageButton.setVisibility(View.VISIBLE);
		manageButton.setOnClickListener(this);


		// The adapter gets the sections field itself; refreshSections clears and refills that same
		// list instead of assigning a new one.
		adapter = new ShoppingListExpandableAdapter(getActivity(), this, sections);
		listView.setAdapter(adapter);

		// On first creation, flag a sync so onResume fetches the list; on recreation, rebuild from
		// the manager's cached data without fetching.
		if (savedInstanceState == null)
		{
			ShoppingListManager.getInstance().needsSync = true;
		}
		else
		{
			// On Activity Recreation, Need to populate Sections
			// Without using ShoppingListManager.loadShoppingList();
			reloadSections();
		}

		return rootView;
	}

	@Override
	public final void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a ShoppingListActivity; later calls rely on
		// this field being set here.
		this.activity = (ShoppingListActivity) activity;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		Logger.getInstance().logPageView("/planning/shoppinglist/");
		trackScreen("/planning/shoppinglist/");

		// Syncs only when flagged. refreshSections hides the progress indicator shown here.
		if (ShoppingListManager.getInstance().needsSync )
		{
			ActivityUtil.showProgress(activity);
			// Stale categories are reloaded first only when a store is selected.
			// handleCategoriesSuccess and handleCategoriesError both go on to syncAfterSignIn, so
			// the sync runs either way.
			if (SpecialsListManager.getInstance().categoriesStale && (StoreManager.getInstance().selectedStore != null))
			{
				SpecialsListManager.getInstance().loadCategories(this, prefs.getString("StoreId", ""));
			}
			else
			{
				ShoppingListManager.getInstance().syncAfterSignIn(new Object[]{this});
			}
		}
	}

	/**
	 * Gets the last retrieval text.
	 *
	 * @return the last retrieval text
	 */
	private String getLastRetrievalText()
	{
		// The stored value is a text timestamp, parsed with the same pattern for the date part and
		// the time part; kk in that pattern means hours 1 to 24.
		String lastRetrieval = prefs.getString("LastSlRetrievalDate", "");
		String date = DateFormatUtils.formatDateLocalized(DateFormatUtils.parseDate(lastRetrieval, "yyyy-MM-dd'T'kk:mm:ss"));
		String time = DateFormatUtils.formatShortTime(DateFormatUtils.parseDate(lastRetrieval, "yyyy-MM-dd'T'kk:mm:ss"));
		// The localized format string takes the date as its first argument and the time as its
		// second.
		return String.format(getString(R.string.shoppingList_lastRetrievalDate_format), date, time);
	}

	/**
	 * Rebuilds the list of {@link ShoppingListSection} objects from the items of the manager.
	 */
	private void refreshSections()
	{
		ShoppingListManager manager = ShoppingListManager.getInstance();
		Context context = activity;

		// Works on the field's own list object in place, so anything holding this list sees the
		// new contents.
		List<ShoppingListSection> sections = this.sections;
		sections.clear();

		ShoppingListManager manager2 = ShoppingListManager.getInstance();
		// reloadItems must run first so that itemsBySection reflects the manager's current items.
		manager2.reloadItems();

		Map<String, List<ShoppingListItem>> itemsBySection = manager2.itemsBySection;

		List<String> sectionHeaders = new ArrayList<String>();
		List<String> sortedSectionHeaders = new ArrayList<String>();

		// Add Benefits section at the beginning
		if (itemsBySection.containsKey(context.getString(R.string.shoppingList_benefitsSection)))
		{
			sortedSectionHeaders.add(context.getString(R.string.shoppingList_benefitsSection));
		}

		// Add Your Points section after it
		if (itemsBySection.containsKey(context.getString(R.string.shoppingList_yourPointsSection)))
		{
			sortedSectionHeaders.add(context.getString(R.string.shoppingList_yourPointsSection));
		}

		for (String sectionName : itemsBySection.keySet())
		{
			// The five fixed sections are excluded here and placed by hand. "Checked Off" is a
			// literal rather than a resource, so it must match the literal used in onItemAction
			// and uncheckAll.
			if (!sectionName.equals(context.getResources().getString(R.string.shoppingList_recipeIngredientsSection))
					&& !sectionName.equals(context.getResources().getString(R.string.shoppingList_benefitsSection))
					&& !sectionName.equals(context.getResources().getString(R.string.shoppingList_yourPointsSection))
					&& !sectionName.equals(context.getResources().getString(R.string.shoppingList_otherSection))
					&& !sectionName.equals("Checked Off"))
			{
				sectionHeaders.add(sectionName);
			}
		}

		// Sort Section headers
		Collections.sort(sectionHeaders, new ShoppingListManager$10(manager));

		// Final order: Benefits, Your Points, the remaining headers in comparator order, Recipe
		// Ingredients, Other, Checked Off. For example, keys {Other, Dairy, Benefits, Produce}
		// give Benefits, then Dairy and Produce in comparator order, then Other.
		sortedSectionHeaders.addAll(sectionHeaders);

		// Add Recipe Ingredients and Other sections at the end
		if (itemsBySection.containsKey(context.getString(R.string.shoppingList_recipeIngredientsSection)))
		{
			sortedSectionHeaders.add(context.getString(R.string.shoppingList_recipeIngredientsSection));
		}

		if (itemsBySection.containsKey(context.getString(R.string.shoppingList_otherSection)))
		{
			sortedSectionHeaders.add(context.getString(R.string.shoppingList_otherSection));
		}

		// Add Checked Off Section
		if (itemsBySection.containsKey("Checked Off"))
		{
			sortedSectionHeaders.add("Checked Off");
		}

		// Within each section, items are ordered by source in this priority: user products,
		// product items, coupons, rewards.
		List<SortingTypeBySourceEnum> sourcesPriority = Arrays.asList(SortingTypeBySourceEnum.PRODUCT_USER,
				SortingTypeBySourceEnum.PRODUCT_ITEMS, SortingTypeBySourceEnum.COUPONS, SortingTypeBySourceEnum.REWARDS);


		for (int i = 0; i < sortedSectionHeaders.size(); i++)
		{
			List<ShoppingListItem> items = null;
			if (itemsBySection != null)
			{
				// Each header came from the map's keys, so this returns the manager's own list.
				// The sort below reorders that list in place, and section.items shares it with
				// itemsBySection.
				items = itemsBySection.get(sortedSectionHeaders.get(i));
			}

			// Sort items in each section
			Collections.sort(items, new ShoppingListItemsComparator(sourcesPriority));

			ShoppingListSection section = new ShoppingListSection();
			section.title = sortedSectionHeaders.get(i);
			section.items = items;

			sections.add(section);
		}

		this.sections = sections;
		adapter.notifyDataSetChanged();

		// Hides the progress shown by onResume or deleteCheckedItems once the adapter has been
		// notified.
		ActivityUtil.hideProgress(getActivity());
	}

	/**
	 * Reload shopping list.
	 */
	private void reloadSections()
	{
		// A non-empty P2G_MyMixxPosition value routes the rebuild through the inherited
		// openFilters with the manager's facets; otherwise the sections are rebuilt directly.
		String myMixx = ConfigurationManager.getInstance().getValue("P2G_MyMixxPosition");

		if (!DataUtils.isNullOrEmpty(myMixx))
		{
			openFilters(ShoppingListManager.getInstance().facets, null);
		}
		else
		{
			refreshSections();
		}
	}

	/**
	 * Move item to new section. The section is created if it does not exist.
	 *
	 * @param holder
	 *            the holder
	 * @param section
	 *            the section
	 * @param item
	 *            the item
	 * @param sectionName
	 *            the section name
	 */
	private void moveItemToSection(final ShoppingListViewHolder holder, final ShoppingListSection section,
			final ShoppingListItem item, final String sectionName)
	{

		/** Find Alternative Section - Subsection where should be moved */
		List<ShoppingListSection> sections = this.sections;
		// Looks up the target section by title among the fragment's current sections.
		ShoppingListSection targetSection = ShoppingListManager.findSection(sections, sectionName);

		// If alternative section was not found create a new section at the end
		if (targetSection == null)
		{
			// A missing target is appended at the end, with sectionId equal to its index; with
			// three sections, the new one gets sectionId 3.
			targetSection = new ShoppingListSection();
			ArrayList<ShoppingListItem> items = new ArrayList<ShoppingListItem>();
			targetSection.title = sectionName;
			targetSection.sectionId = sections.size();
			targetSection.items = items;

			sections.add(sections.size(), targetSection);
		}

		// Toggle shopping list item value
		item.setVisible(!item.isVisible());

		final ShoppingListSection targetSectionFinal = targetSection;
		// The no-argument Handler posts to the current thread's looper, so the move runs later on
		// the UI thread, after the toggled state has been shown for 500 ms.
		Handler handler = new Handler();

		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				// Move item from source section to target section
				section.items.remove(item);

				// Do not show section if the section is empty
				if (section.items.isEmpty())
				{
					// An emptied source section is dropped from the adapter so that no empty
					// header remains.
					adapter.sections.remove(section);
					adapter.notifyDataSetChanged();
				}

				ShoppingListExpandableAdapter.addItemSorted(targetSectionFinal, item);
				// Re-enables the row that onItemAction disabled, now that the move has completed.
				ShoppingListExpandableAdapter.enableHolder(holder);

				// Sort the shopping list sections
				ShoppingListManager.sortSections(adapter.context, adapter.sections);
				// Sections are re-sorted after a new section may have been appended, and the
				// checked state is persisted only after the move.
				adapter.notifyDataSetChanged();

				// Persist the new state of the item
				ShoppingListManager.setChecked(item, item.isVisible());
			}
		}, 500);
	}

	/**
	 * Track Screens generically
	 */
	private void trackScreen(final String screenName)
	{
		// Uses an anonymous HashMap subclass whose initializer fills in the event id, screen name
		// and chain id before dispatch.
		Map<String, Object> map = new HashMap<String, Object>()
		{
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", screenName);
				put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
			}
		};

		Logger.getInstance().dispatch(map);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see RefinableFragment#fetchData()
	 */
	@Override
	public final void fetchData()
	{
		// The refine framework's data request is answered from the manager's local items, without
		// a network fetch.
		refreshSections();
	}

	/**
	 * Instance.
	 *
	 * @return the shopping list fragment
	 */
	public static ShoppingListFragment newInstance()
	{
		// The cast selects the Facet overload, which creates the fragment without arguments.
		return newInstance((Facet) null);
	}

	/**
	 * New instance.
	 *
	 * @param defaultFacet the default facet
	 * @return the shopping list fragment
	 */
	public static ShoppingListFragment newInstance(final Facet defaultFacet)
	{
		ShoppingListFragment f = new ShoppingListFragment();
		// Arguments are attached only when a facet is given, and initFacets reads them back under
		// the "defaultFacet" key.
		if (defaultFacet != null)
		{
			Bundle args = new Bundle();
			args.putParcelable("defaultFacet", defaultFacet);
			f.setArguments(args);
		}
		return f;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see RefinableFragment#getAdPlacement()
	 */
	@Override
	protected final int getAdPlacement()
	{
		return 3;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see RefinableFragment#initFacets()
	 */
	@Override
	protected final void initFacets()
	{

		// Loads filters when none exist yet; otherwise clears every existing selection so that
		// only the default facet can end up selected.
		ShoppingListManager manager = ShoppingListManager.getInstance();
		if (manager.facets == null)
		{
			manager.loadFilters();
		}
		else
		{
			for (Facet facet : manager.facets)
			{
				facet.selected = false;
			}
		}

		if (getArguments() != null)
		{
			Facet defaultFacet = getArguments().getParcelable("defaultFacet");
			List<Facet> facets = ShoppingListManager.getInstance().facets;
			// Matches the parceled facet by equals, since the unparceled copy is a separate object
			// from the one in the manager's list.
			if ((defaultFacet != null) && facets.contains(defaultFacet))
			{
				facets.get(facets.indexOf(defaultFacet)).selected = true;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ShoppingListDelegate#handleShoppingListError()
	 */
	@Override
	public final void handleShoppingListError()
	{
		// Falls back to the generic connection error message when no retrieval date has ever been
		// stored.
		String lastRetrievalText = getResources().getString(R.string.message_connectionError);

		if (prefs.contains("LastSlRetrievalDate"))
		{
			lastRetrievalText = getLastRetrievalText();
		}

		((ShoppingListActivity) getActivity()).showNoConnectionAlert(null, lastRetrievalText);
		// The list is still rebuilt from local data after an error, and the empty view is attached
		// so that an empty list shows the placeholder.
		reloadSections();
		listView.setEmptyView(rootView.findViewById(R.id.emptyElement));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ShoppingListUpdateDelegate#handleShoppingListUpdateError()
	 */
	@Override
	public final void handleShoppingListUpdateError()
	{
		// With a stored retrieval date, the usual no-connection alert is shown. Without one, a
		// non-cancelable dialog is shown whose OK button backs out of the screen.
		String lastRetrievalText = getResources().getString(R.string.message_connectionError);

		if (prefs.contains("LastSlRetrievalDate"))
		{
			lastRetrievalText = getLastRetrievalText();

			((ShoppingListActivity) getActivity()).showNoConnectionAlert(null, lastRetrievalText);
		}
		else
		{
			new AlertDialog.Builder(getActivity()).setMessage(lastRetrievalText)
					.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							getActivity().onBackPressed();
						}
					}).setCancelable(false).create().show();
		}

		reloadSections();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ShoppingListDelegate#handleShoppingListSuccess()
	 */
	@Override
	public final void handleShoppingListSuccess()
	{
		// The empty view is attached only after a load finishes, so the placeholder does not show
		// while the first sync is running.
		reloadSections();
		listView.setEmptyView(rootView.findViewById(R.id.emptyElement));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CircularCategoriesDelegate#handleCategoriesSuccess()
	 */
	@Override
	public final void handleCategoriesSuccess()
	{
		// Categories are only a preliminary step; the shopping list sync follows whether they
		// loaded or not.
		ShoppingListManager.getInstance().syncAfterSignIn(new Object[]{this});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CircularCategoriesDelegate#handleCategoriesError(ErrorMessage)
	 */
	@Override
	public final void handleCategoriesError(final ErrorMessage message)
	{
		// Continues with the sync even though the categories failed to load.
		ShoppingListManager.getInstance().syncAfterSignIn(new Object[]{this});
	}

	/**
	 * Log event.
	 *
	 * @param action the action
	 * @param label the label
	 */
	final void logEvent(final String action, final String label)
	{
		// Builds the analytics map with the "Shopping List" category and a fixed value of -1.
		Map<String, Object> trackingInfo = new HashMap<String, Object>()
		{
			{
				put("KeyEventCategory", "Shopping List");
				put("KeyEventAction", action);
				put("KeyEventLabel", label);
				put("KeyEventValue", -1);
			}
		};

		Logger.getInstance().logAnalytics(trackingInfo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see RefinableFragment#setFilterFacets(java.util.ArrayList)
	 */
	@Override
	protected final void setFilterFacets(final ArrayList<Facet> facets)
	{
		// Stores filters on the manager, where initFacets and reloadSections read them.
		ShoppingListManager.getInstance().facets = facets;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see RefinableFragment#setSortFacets(java.util.ArrayList)
	 */
	@Override
	protected final void setSortFacets(ArrayList<Facet> facets)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see RefinableFragment#setFacets(java.util.ArrayList, java.util.ArrayList)
	 */
	@Override
	public final void setFacets(ArrayList<Facet> filterFacets, ArrayList<Facet> sortFacets)
	{
		// Joins the names of selected filters with commas and drops the trailing comma; selecting
		// Dairy and Meat logs "Dairy,Meat", and nothing is logged when none are selected.
		super.setFacets(filterFacets, sortFacets);

		StringBuilder selected = new StringBuilder();
		for (int i = 0; i < filterFacets.size(); i++)
		{
			if (filterFacets.get(i).selected)
			{
				selected.append(filterFacets.get(i).name);
				selected.append(",");
			}
		}

		if (selected.length() > 0)
		{
			selected.setLength(selected.length() - 1);

			logEvent("Filter", selected.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ShoppingListDeleteAllDelegate#handleShoppingListDeleteAllSuccess()
	 */
	@Override
	public final void handleShoppingListDeleteAllSuccess()
	{
		// Inform the update was executed and need to retrieve the list
		ShoppingListManager.getInstance().syncAfterSignIn(new Object[]{this});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ShoppingListUpdateDelegate#handleShoppingListUpdateSuccess()
	 */
	@Override
	public final void handleShoppingListUpdateSuccess()
	{
		// UPDATE IS FINISHED, RETRIEVE A FRESH LIST
		ShoppingListManager.getInstance().loadShoppingList(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ShoppingListItemDelegate#onItemAction(ShoppingListViewHolder, ShoppingListSection, ShoppingListItem)
	 */
	@Override
	public final void onItemAction(final ShoppingListViewHolder holder, final ShoppingListSection section,
			final ShoppingListItem item)
	{
		String checkedOffSectionName;
		// A visible item is being checked off and goes to "Checked Off"; a hidden one returns to
		// the section title the manager derives for it.
		if (item.isVisible())
		{
			checkedOffSectionName = "Checked Off";
			logEvent("Check Off", "");
		}
		else
		{
			checkedOffSectionName = ShoppingListManager.getSectionTitle(item);
		}

		// The row stays disabled until the delayed move in moveItemToSection re-enables it, which
		// blocks repeated taps during the 500 ms wait.
		ShoppingListExpandableAdapter.disableHolder(holder);

		if (listView.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_DISABLED)
		{
			// With normal transcript mode, the list scrolls to show items appended at the bottom
			// while the last row is visible, for example an item moved into "Checked Off".
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		}

		moveItemToSection(holder, section, item, checkedOffSectionName);

		// Do Logging
		StringBuilder logParameters = new StringBuilder();
		// Builds a tag-style log string from the item name and list id, plus the UPC for product
		// items only.
		logParameters.append("<Name>").append(item.getName()).append("</Name>");
		logParameters.append("<ListId>").append(DataUtils.getAppPreferences().getString("ShoppingListId", "")).append("</ListId>");

		if (ProductItem.class.isInstance(item))
		{
			logParameters.append("<ItemGuid>").append(((ProductItem) item).upc).append("</ItemGuid>");
		}

		Logger.getInstance().log(LoggerEventId.LIST_ITEM_CHECKED, logParameters.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ShoppingListItemDelegate#onItemClicked(ShoppingListItem)
	 */
	@Override
	public final void onItemClicked(final ShoppingListItem item)
	{
		Logger.getInstance().logPageView("/planning/shoppinglist/detail/");
		trackScreen("/planning/shoppinglist/detail/");

		// Clearing needsSync keeps onResume from syncing again when the details screen returns.
		ShoppingListManager.getInstance().needsSync = false;

		ShoppingListManager.getInstance().items.clear();
		// Rebuilds the manager's flat item list in displayed section order, so Position is the
		// item's index in what the user sees; indexOf returns -1 if the item is absent.
		ShoppingListManager.addAllItems(ShoppingListManager.getInstance().items, this.sections);
		int position = ShoppingListManager.getInstance().items.indexOf(item);
		Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
		intent.putExtra("Position", position);
		intent.putExtra("fromScreen", ProductDetailsEnum.SHOPPING_LIST);

		// Branches on the source string; each cast assumes the source matches the concrete class
		// and throws ClassCastException otherwise.
		if (item.getSource().equals("DigitalCoupons"))
		{
			// Coupons carry no origin field, so there is nothing to mark; the details screen finds
			// the coupon through the Position extra.
			Coupon coupon = (Coupon) item;
		}
		else if (item.getSource().equals("Rewards"))
		{
			Reward reward = (Reward) item;
			// Logs a reward-specific page view, built from the reward, in addition to the generic
			// detail view.
			Logger.getInstance().logPageView(DisplayUtils.getRewardTrackingName(reward));

			// Telling the details activity that it opened from shopping list so it won't pop back into the shopping
			// list
			if (reward.status == 1 || reward.status == 2)
			{
				intent.putExtra(ShoppingListActivity.class.getCanonicalName(), true);
			}

		}
		else if (item.getSource().equals("ShoppingApp"))
		{
			// Featured and circular products are both passed under the ProductItem key, so the
			// details screen reads them from a single extra.
			FeaturedProduct fi = (FeaturedProduct) item;
			intent.putExtra(ProductItem.class.getCanonicalName(), fi);
		}
		else
		{
			CircularItem cfi = (CircularItem) item;
			intent.putExtra(ProductItem.class.getCanonicalName(), cfi);
		}

		// Request code 1 identifies this launch in any onActivityResult handling.
		startActivityForResult(intent, 1);
		// Must follow the start call so that the slide animation applies to this transition.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view)
	{
		// The base class handles its own controls first; only the manage button is handled here,
		// and only once it has been set.
		super.onClick(view);
		
		if (manageButton != null)
		{

			if (view.getId() == manageButton.getId())
			{
				openManageList();
			}

		}
	}

	/**
	 * Opens the Manage list view.
	 */
	public final void openManageList()
	{
		// Acts as a toggle: adds the manage fragment under its class-name tag when it is absent,
		// and pops it off the back stack when it is already shown.
		logEvent("Manage List", "");
		Logger.getInstance().logPageView("/planning/shoppinglist/manage/");
		trackScreen("/planning/shoppinglist/manage/");
		
		// Keeps onResume from syncing while the manage screen is open.
		ShoppingListManager.getInstance().needsSync = false;

		if (getActivity().getSupportFragmentManager().findFragmentByTag(ShoppingListManageFragment.class.getSimpleName()) == null)
		{
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(R.id.shopping_list_main_container, ShoppingListManageFragment.newInstance(), ShoppingListManageFragment.class.getSimpleName());
			ft.addToBackStack(ShoppingListManageFragment.class.getSimpleName());
			ft.commit();
		}
		else
		{
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
	
	/**
	 * Delete checked items.
	 */
	public final void deleteCheckedItems()
	{
		// Clears local data first (dirty products, dirty flags, cached images) and then syncs; the
		// sync's callbacks rebuild the list and hide the progress.
		logEvent("Manage List", "Delete All Checked Off");
		
		ActivityUtil.showProgress(activity);
		ShoppingListManager msm = ShoppingListManager.getInstance();
		ApplicationDatabaseAdapter.getInstance().deleteDirtyProducts(true);
		ApplicationDatabaseAdapter.getInstance().markAllDirty(true);
		FileManager.getInstance().clearImages(true);
		msm.syncAfterSignIn(new Object[]{this});

		// Flags a sync so that a later onResume fetches the list again.
		ShoppingListManager.getInstance().needsSync = true;
	}
	
	/**
	 * Uncheck all checked off items.
	 */
	public final void uncheckAll()
	{
		logEvent("Manage List", "Uncheck all items");
		// Move all items from "Checked Off" to their sections
		ShoppingListSection section = ShoppingListManager.findSection(this.sections, "Checked Off");

		if (section != null)
		{
			List<ShoppingListItem> itemsToMove = section.items;
			// Looping over the section's own list is possible because moveItemToSection only
			// toggles visibility right away; each removal runs in a posted task after this loop
			// has finished. No row holder is passed, because none is disabled.
			for (ShoppingListItem item : itemsToMove)
			{
				String sectionTitle = ShoppingListManager.getSectionTitle(item);
				moveItemToSection(null, section, item, sectionTitle);
			}
		}
	}
	
}
