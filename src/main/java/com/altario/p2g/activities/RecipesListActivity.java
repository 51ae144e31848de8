/*
 * Shows a list of recipes held by the RecipesManager singleton, either as search results (screen
 * id 3) or as a list titled with a category name (screen id 5). onCreate reads the screen id,
 * category id and "fromScreen" flag from the intent extras. A nonzero category id starts an
 * asynchronous load whose outcome comes back through the list-retrieve callbacks. Screen 3 builds
 * its list at once from the recipes already stored in the manager. A search bar can be toggled
 * into the top layout, and submitting it stores the query in the manager and starts a category
 * search whose callbacks open the categories screen. Tapping a row opens the details screen for
 * that recipe.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.enums.RecipeDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.callbacks.RecipeListRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeSearchedCategoriesDelegate;
import com.altario.p2g.gui.adapters.RecipeAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

/**
 * The activity is its own row-click, editor-action and manager-callback listener, so
 * RecipesManager reports back to this instance.
 */
public class RecipesListActivity extends P2GSlideMainActivity implements
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		RecipeListRetrieveDelegate, RecipeSearchedCategoriesDelegate {

	/**
	 * Created only in setUpListView: for screen 3 when there are recipes, for screen 5 when the
	 * recipe list is non-null; otherwise it stays null.
	 */
	private RecipeAdapter recipeAdapter;
	/**
	 * Assigned only in setUpListView; the empty-query branch of onEditorAction hides it, so that
	 * branch relies on setUpListView having run first.
	 */
	private ListView recipesListView;
	private LinearLayout searchLayout;
	/**
	 * Null until toggleSearchBar first inflates the search bar, and reassigned on every later
	 * show.
	 */
	private EditText searchEditText;
	private TextView noContentLabel;
	/**
	 * Read from the "fromScreen" extra; when true, back goes to the home screen, and screen 5
	 * prefers the first recipe's category name as its title.
	 */
	private boolean openedFromScreen;
	/**
	 * In setUpListView, 3 gets the search header and 5 gets a category title; any other value gets
	 * neither a title nor an adapter.
	 */
	private int screenId;
	/**
	 * Zero means no category is loaded in onCreate; the same id is reused by every retry.
	 */
	private long categoryId;

	@Override
	public final void handleSearchedCategoriesError() {
		Bundle bundle = new Bundle();
		bundle.putInt("SCREEN_ID", 3);
		ActivityUtil.launchActivityWithBundle(this, RecipesCategoriesActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
		ActivityUtil.dismissDialogForActivity(this);
	}

	public final int getLayoutResourceId() {
		return R.layout.p2g_recipes_list;
	}

	/**
	 * With the "fromScreen" flag set, back jumps to HomeActivity instead of returning to whatever
	 * launched this screen.
	 */
	public void onBackPressed() {
		if (openedFromScreen) {
			ActivityUtil.launchActivityWithAnimationAndFlags(this, HomeActivity.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View view) {
		super.onClick(view);

		if (view.getId() == R.id.recipes_search_imageButton) {
			// One child means the bar is not showing, so it is inserted at index 0 and the
			// keyboard raised; with two children the keyboard is hidden first and the bar at index
			// 0 removed.
			if (searchLayout.getChildCount() == 1) {
				toggleSearchBar(false);
				DisplayUtils.showKeyboard(searchEditText, this);
			} else {
				DisplayUtils.hideKeyboard(searchEditText, this);
				toggleSearchBar(true);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get parameters from the intent
		screenId = getIntent().getExtras().getInt("SCREEN_ID");

		// getExtras() must be non-null, so the activity has to be launched with a bundle; missing
		// keys read as 0 or false.
		categoryId = getIntent().getExtras().getLong("recipeCategoryId");
		openedFromScreen = getIntent().getExtras().getBoolean("fromScreen");

		noContentLabel = (TextView) findViewById(R.id.recipes_no_content_label);
		searchLayout = (LinearLayout) findViewById(R.id.recipes_search_fixedImage_layout);

		// A category id of 0 skips the load; otherwise the progress dialog stays up until one of
		// the list-retrieve callbacks dismisses it.
		if (categoryId != 0) {
			// Load the corresponding category
			ActivityUtil.showProgressDialog(this);
			long recipeId = categoryId;
			RecipesManager.getInstance().loadRecipeList(this, recipeId);
		}
		// Screen 3 builds its list right away from whatever RecipesManager.recipes holds; for
		// other screen ids the list is built only when handleRecipeListError runs.
		if (screenId == 3) {
			setUpListView();
		}

		loadAd(5, R.id.recipes_list_adlayout);
	}

	/**
	 * A null event counts as a submit, as happens when the call comes from an IME action; with a
	 * key event, only ACTION_DOWN with GO or ENTER counts. The method always returns true, so
	 * every editor action is consumed.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// If an action has been executed and the action corresponds to pressing
		// enter or
		// go on the keyboard
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			if (actionId == EditorInfo.IME_ACTION_GO || event == null
					|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// If the search string is empty
				if (searchEditText.getText().toString().trim().equals("")) {
					// Show no content message
					noContentLabel.setVisibility(View.VISIBLE);
					noContentLabel
							.setText(getString(R.string.message_recipesSearchTermMissing));
					recipesListView.setVisibility(View.GONE);

					// Hide the soft keyboard
					DisplayUtils.hideKeyboard(searchEditText, this);
				} else {
					// Remember the query and start the search
					RecipesManager.getInstance().searchQuery = searchEditText.getText()
							.toString();

					// The manager keeps the text as typed, while the request gets the URL-encoded
					// form, trimmed after encoding.
					String searchQuery = DataUtils.urlEncode(searchEditText.getText()
							.toString()).trim();

					// The result comes back through handleSearchedCategoriesSuccess or
					// handleSearchedCategoriesError, and both of them dismiss this progress
					// dialog.
					RecipesManager.getInstance().searchCategories(this, searchQuery);
					ActivityUtil.showProgressDialog(this);

				}
			}
		}
		return true;
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		view.setEnabled(false);

		Bundle bundle = new Bundle();
		// Positions count the header view that setUpListView always adds at index 0, so tapping
		// the first recipe gives position 1, which maps to recipes index 0.
		bundle.putLong("recipeId", RecipesManager.getInstance().recipes
				.get(position - 1).recipeId);
		bundle.putSerializable("fromScreen", RecipeDetailsEnum.RECIPE_DEFAULT);

		// Launch the details activity
		ActivityUtil.launchActivityWithBundle(this,
				RecipeDetailsActivity.class, false, bundle,
				R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void onResume() {
		super.onResume();

		// Log this page load to the metrics service
		if (!isFinishing()) {
			// The page name goes inside <Name> tags, for example
			// "<Name>RecipesListActivity</Name>"; an activity that is finishing logs nothing.
			Logger.getInstance().log(
					LoggerEventId.PAGE_LOAD,
					"<Name>" + RecipesListActivity.class.getSimpleName()
							+ "</Name>");
		}
	}

	@Override
	public final void handleRecipeListSuccess(int responseCode) {
		ActivityUtil.dismissDialogForActivity(this);
		if (responseCode == 404)// Not found
		{
			showRetryDialog(getString(R.string.message_recipesNotFoundError),
					categoryId);
		} else {
			showRetryDialog(getString(R.string.message_connectionError),
					categoryId);
		}
	}

	/**
	 * The dialog is not cancelable, so the user must choose. Retry shows the progress dialog and
	 * reloads the category captured from the parameter, reporting again through the same
	 * callbacks. Cancel dismisses any progress dialog and closes the screen.
	 */
	private void showRetryDialog(String message, final long categoryId) {
		new AlertDialog.Builder(this)
				.setPositiveButton(R.string.retry,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry loading the category
								ActivityUtil.showProgressDialog(RecipesListActivity.this);
								RecipesManager.getInstance()
										.loadRecipeList(RecipesListActivity.this,
												categoryId);
							}
						})
				.setNegativeButton(R.string.alert_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ActivityUtil.dismissDialogForActivity(RecipesListActivity.this);
								finish();
							}
						}).setMessage(message).setCancelable(false).create()
				.show();
	}

	/**
	 * Hiding removes whatever sits at index 0, so calls must alternate, as onClick ensures by
	 * checking the child count. Each show inflates a fresh bar, looks its EditText up again, wires
	 * it to this activity, and restores any stored query, URL-decoded and trimmed.
	 */
	private void toggleSearchBar(boolean hide) {
		if (!hide) {
			LayoutInflater inflater = getLayoutInflater();
			View searchBar = inflater.inflate(
					R.layout.p2g_recipe_search_layout, null);
			searchLayout.addView(searchBar, 0,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			searchEditText = (EditText) findViewById(R.id.recipes_searchRecipe_editText);
			searchEditText.setOnEditorActionListener(this);
			if (RecipesManager.getInstance().searchQuery != null) {
				searchEditText.setText(DataUtils.urlDecode(
						RecipesManager.getInstance().searchQuery).trim());
			}

			// Request focus in order to show keyboard
			searchEditText.requestFocus();

		} else {
			searchLayout.removeViewAt(0);
		}
	}

	/**
	 * Configures the header, footer, title and adapter of recipesListView from
	 * RecipesManager.recipes according to screenId.
	 */
	private void setUpListView() {
		// Set the behavior of the magnify image button
		ImageButton searchImageButton = (ImageButton) findViewById(R.id.recipes_search_imageButton);

		// Hide the search button if showing search results
		int visibility = View.VISIBLE;
		// On search results (screen 3) the search button is hidden, but it still gets its click
		// listener below.
		if (screenId == 3) {
			visibility = View.GONE;
		}

		searchImageButton.setVisibility(visibility);
		searchImageButton.setOnClickListener(this);

		// Set the list view adapter
		View headerView = new View(this);
		recipesListView = (ListView) findViewById(R.id.recipes_list_view);
		TextView communicationText;
		View footerView;

		switch (screenId) {
		case 3:
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			headerView = inflater.inflate(
					R.layout.p2g_recipe_browse_list_header, null);
			headerView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			// Hide the pager
			RelativeLayout pagerSection = (RelativeLayout) headerView
					.findViewById(R.id.recipe_screen_pager_layout);
			pagerSection.setVisibility(View.GONE);

			// Change the text of the communication text
			communicationText = (TextView) headerView
					.findViewById(R.id.top_information_text);

			// The header line is written only when both the stored query and previousCategory
			// exist. With the query "pasta" it reads the search message, then "pasta" in quotes, a
			// colon, and currentCategory.
			if (RecipesManager.getInstance().searchQuery != null
					&& RecipesManager.getInstance().previousCategory != null) {
				communicationText.setText(getString(R.string.recipes_SearchMessage_text)
										+ " \""
										+ DataUtils.urlDecode(RecipesManager.getInstance().searchQuery)
										+ "\" : "
										+ RecipesManager.getInstance().currentCategory);

			}
			// Set up list adapter
			if (RecipesManager.getInstance().recipes == null
					|| RecipesManager.getInstance().recipes.isEmpty()) {
				// With no recipes, the list is hidden, the not-found label is shown and no adapter
				// is created.
				recipesListView.setVisibility(View.GONE);
				noContentLabel.setVisibility(View.VISIBLE);
				noContentLabel
						.setText(getString(R.string.recipesSearch2_recipesNotFound_message));
			} else {
				recipeAdapter = new RecipeAdapter(this,
						RecipesManager.getInstance().recipes);
			}
			setTitleBar(getString(R.string.recipesSearchList_title_text));
			break;
		case 5:
			// Set up adapter
			if (RecipesManager.getInstance().recipes != null) {
				// On screen 5 an empty list still gets an adapter; only a null list skips it.
				recipeAdapter = new RecipeAdapter(this,
						RecipesManager.getInstance().recipes);
			}

			// Set the category name as the page title
			if (RecipesManager.getInstance().recipes != null && !RecipesManager.getInstance().recipes.isEmpty()) {
				String title = "";

				// Uses the first recipe's own category name when opened with the fromScreen flag
				// and that name is set; otherwise selectedCategory must be non-null.
				if (openedFromScreen && RecipesManager.getInstance().recipes.get(0).categoryName != null) {
					title = RecipesManager.getInstance().recipes.get(0).categoryName;
				} else {
					title = RecipesManager.getInstance().selectedCategory.categoryName;
				}
				setTitleBar(title);
			}
			break;
		// Other screen ids keep the blank header and get no adapter.
		default:
			break;
		}

		// Substitute the empty table footer for a spacer(with a line)
		footerView = new View(this);
		// A 1-pixel gray view stands in for the footer, drawing a line under the last row.
		footerView.setMinimumHeight(1);
		footerView.setBackgroundColor(getResources()
				.getColor(R.color.gray));

		// A header is always added, a blank View for screens other than 3, which keeps row
		// positions offset by one as onItemClick expects; header and footer are both
		// non-selectable.
		recipesListView.addHeaderView(headerView, null, false);
		recipesListView.addFooterView(footerView, null, false);
		recipesListView.setOnItemClickListener(this);
		if (recipeAdapter != null) {
			recipesListView.setAdapter(recipeAdapter);
		}
	}

	@Override
	public final void handleSearchedCategoriesSuccess() {
		Bundle bundle = new Bundle();
		bundle.putInt("SCREEN_ID", 3);
		ActivityUtil.launchActivityWithBundle(this, RecipesCategoriesActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
		ActivityUtil.dismissDialogForActivity(this);
	}

	@Override
	public final void handleRecipeListError() {
		setUpListView();
		ActivityUtil.dismissDialogForActivity(this);
	}
}
