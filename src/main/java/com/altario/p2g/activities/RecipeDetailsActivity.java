/*
 * Shows one recipe's details and lets the user add its ingredients to a shopping list or email the
 * recipe, asking for sign-in first when needed. onCreate hides the content and asks RecipesManager
 * to load the recipe by id, and the load ends in handleRecipeDetailsSuccess, which builds the
 * views from the manager's shared recipeDetails, or in handleRecipeDetailsError. Clicks record the
 * chosen action in pendingAction, and for ingredient rows the index in ingredientIndex, before
 * anything runs. If the user is not signed in, onResume replays that action once SignInManager
 * reports a return from sign-in. Shopping list results come back through the update delegate
 * methods, which close the progress dialog.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Ingredient;
import com.altario.CircularData.p2g.data.RecipeDirectionsStep;
import com.altario.CircularData.p2g.data.enums.RecipeDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.callbacks.RecipeDetailsRetrieveDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;
import java.util.HashMap;

/**
 * Acts as the delegate for both the recipe details load and the shopping list update, so its
 * handle methods are called back when that work finishes.
 */
public class RecipeDetailsActivity extends P2GSlideMainActivity   implements RecipeDetailsRetrieveDelegate, ShoppingListUpdateDelegate {

	private LinearLayout mainLayout;
	private ImageButton manageListButton;
	TextView titleView;
	/**
	 * Screen that opened this one, read from the "fromScreen" extra; it decides the error dialog
	 * and the back navigation.
	 */
	RecipeDetailsEnum fromScreen;
	/**
	 * Read from the "recipeId" extra, which falls back to 0 when absent; it is sent again on each
	 * retry.
	 */
	long recipeId;

	// Action to resume after the user has signed in
	private int pendingAction;
	/**
	 * Position in recipeDetails.ingredients of the row whose add button was last clicked, taken
	 * from the button tag.
	 */
	private int ingredientIndex;

	/**
	 * Values 1 to 3 are compared with pendingAction; its default of 0 matches none of them.
	 */
	private final int actionAddToList = 1;
	private final int actionAddAll = 2;
	private final int actionEmailRecipe = 3;

	@Override
	public final int getLayoutResourceId() {
		return R.layout.p2g_recipe_details;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView = (TextView)findViewById(R.id.directions_title);
		mainLayout = (LinearLayout) findViewById(R.id.recipe_details_main_layout);
		// Kept hidden until the details arrive, so the empty layout never shows.
		mainLayout.setVisibility(View.GONE);
		fromScreen = (RecipeDetailsEnum) getIntent().getSerializableExtra("fromScreen");
		recipeId = getIntent().getLongExtra("recipeId", 0);
		setTitleBar(getString(R.string.recipeDetails_title_text));
		manageListButton = (ImageButton) findViewById(R.id.sl_manage_list_button);
		// The button is given a new id so that onClick can find it through
		// manageListButton.getId().
		manageListButton.setId(R.id.recipes_emailRecipe_button);
		manageListButton.setVisibility(View.VISIBLE);
		manageListButton.setOnClickListener(this);
		manageListButton.setImageResource(R.drawable.brandable_navigation_expand_icon_selector);

		ActivityUtil.showProgressDialog(this);
		// Works asynchronously; the progress dialog stays up until a handleRecipeDetails callback
		// dismisses it.
		RecipesManager.getInstance().loadRecipeDetails(this, recipeId);	

		loadAd(5, R.id.recipes_ad_linear_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFinishing()) {
			Logger.getInstance().log(LoggerEventId.PAGE_LOAD, "<Name>" + RecipeDetailsActivity.class.getSimpleName() + "</Name>");
		}

		// The flag is cleared before use, so the pending action is replayed once per return from
		// sign-in.
		if (SignInManager.getInstance().resumeAfterSignIn) {
			SignInManager.getInstance().resumeAfterSignIn = false;
			if (SignInManager.getInstance().isSignedIn()) {
				if (this.pendingAction == this.actionEmailRecipe) {
					// The click goes back through onClick, which now finds the user signed in and
					// opens the email screen.
					this.manageListButton.performClick();
				}
				else {
					ActivityUtil.showProgressDialog(this);
					if (this.pendingAction == this.actionAddToList) {
						this.addIngredientToList();
					}
					else
						if (this.pendingAction == this.actionAddAll) {
							this.addAllIngredientsToList();
						}
					// Runs even when pendingAction holds neither add action, so the sign-in queue
					// still moves on.
					SignInManager.getInstance().runNextPendingCall();
				}
			}
		}
	}

	private void addDirectionSteps(LinearLayout directionsLayout) {
		View view = null;
		TextView stepView = null;
		// Reads the directions from the manager after handleRecipeDetailsSuccess has sorted them,
		// so steps appear in that order.
		for (final RecipeDirectionsStep recipeDirectionsStep : RecipesManager.getInstance().recipeDetails.directions) {
			// Steps whose text is only whitespace get no view.
			if (!recipeDirectionsStep.text.trim().equals("")) {
				view = this.getLayoutInflater().inflate(R.layout.p2g_recipe_directions_steps_text, null);
				stepView = (TextView) view.findViewById(R.id.direction_step);
				stepView.setText(recipeDirectionsStep.text);
				directionsLayout.addView(view);
			}
		}
	}

	/**
	 * Shows an alert to retry recipe details loading or cancel.
	 */
	private void showRetryDialog(final String message) {
		// The dialog cannot be cancelled, so the user must either retry or give up.
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				ActivityUtil.showProgressDialog(RecipeDetailsActivity.this);
				// Retry repeats the load from onCreate with the same recipeId, and the result
				// again reaches one of the handle methods.
				RecipesManager.getInstance().loadRecipeDetails(RecipeDetailsActivity.this, recipeId);
			}
		}).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling a load that came from a recipe notification opens the recipe
				// categories screen with SCREEN_ID 1; otherwise only the progress dialog is
				// closed.
				if (fromScreen == RecipeDetailsEnum.RECIPE_NOTIFICATION) {			
					ActivityUtil.dismissDialogForActivity(RecipeDetailsActivity.this);
					Bundle bundle = new Bundle();
					bundle.putInt("SCREEN_ID", 1);
					ActivityUtil.launchActivityWithBundle(RecipeDetailsActivity.this, RecipesCategoriesActivity.class, true, bundle, R.anim.slide_in_left, R.anim.slide_out_right);
				}
				else {
					ActivityUtil.dismissDialogForActivity(RecipeDetailsActivity.this);
				}
			}
		})
		.setMessage(message).setCancelable(false).create();
		dialog.show();
	}

	@Override
	public final void handleRecipeDetailsError() {
		ActivityUtil.dismissDialogForActivity(this);
		// A notification or any other source gets the retry dialog, while a carousel source gets a
		// plain unavailable message.
		switch (fromScreen) {
		case RECIPE_NOTIFICATION:
			showRetryDialog(getString(R.string.message_connectionError));
			break;
		case CAROUSEL:
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle bundle = new Bundle();
					bundle.putInt("SCREEN_ID", 1);
					// The OK button clears the activities above the categories screen and opens it
					// with SCREEN_ID 1.
					ActivityUtil.launchActivityClearTop(RecipeDetailsActivity.this, RecipesCategoriesActivity.class, true, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
				}
			})
			.setMessage(getString(R.string.message_adRecipeUnavailable)).setCancelable(false).create();
			dialog.show();
			break;
		default:
			showRetryDialog(getString(R.string.message_connectionError));
			break;
		}
	}

	/**
	 * Sets the text after trimming the value, hides the view if value is null
	 * or empty.
	 */
	private void setTextOrHide(String text, int viewId) {
		TextView textView = (TextView) findViewById(viewId);
		if (!DataUtils.isBlank(text)) {			
			// The trimmed value is appended, so any text the view already holds stays in front;
			// for example, existing "Prep: " plus " 10 min " reads "Prep: 10 min".
			textView.append(text.trim());
		}
		else {
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void handleRecipeDetailsSuccess() {
		// The layout is shown even when recipeDetails is null, and then it stays empty.
		mainLayout.setVisibility(View.VISIBLE);
		if (RecipesManager.getInstance().recipeDetails != null) {

			this.titleView.setText(RecipesManager.getInstance().recipeDetails.name);

			ImageView recipeOverviewImageView = (ImageView) findViewById(R.id.recipe_overview_image);
			if (!DataUtils.isBlank(RecipesManager.getInstance().recipeDetails.image)) {
				Picasso.with(this).load(RecipesManager.getInstance().recipeDetails.image).placeholder(R.drawable.generic_recipe_comming_soon).error(R.drawable.generic_recipe_comming_soon).into(recipeOverviewImageView, null);

			}
			else {
				// The same placeholder image that Picasso uses while loading and on failure is
				// shown when there is no image URL.
				recipeOverviewImageView.setImageDrawable(getResources().getDrawable(R.drawable.generic_recipe_comming_soon));
			}

			// Setting prep, cook and servings text
			setTextOrHide(RecipesManager.getInstance().recipeDetails.preparationTime, R.id.prep_time);
			setTextOrHide(RecipesManager.getInstance().recipeDetails.cookTime, R.id.cook_time_textView);
			setTextOrHide(RecipesManager.getInstance().recipeDetails.servings, R.id.servings);

			((Button)findViewById(R.id.recipes_addAllIngredients_button)).setOnClickListener(this);

			LinearLayout col_left = (LinearLayout) findViewById(R.id.recipe_details_ingredients_layout);
			LinearLayout col_right = (LinearLayout) findViewById(R.id.recipe_details_directions_layout);
			Ingredient ingredient = null;
			View v = null;
			Button addListButton = null;
			LinearLayout.LayoutParams lp = null;
			TextView ingredientTextView = null;
			StringBuilder ingredientListItem = null;
			LayoutInflater inflater = this.getLayoutInflater();

			// The loop index, not a count of shown rows, goes into the button tag, so it still
			// points into the full ingredients list when rows with blank names are skipped.
			for (int i = 0; i < RecipesManager.getInstance().recipeDetails.ingredients.size(); i++) {
				ingredient = RecipesManager.getInstance().recipeDetails.ingredients.get(i);
				if (!DataUtils.isBlank(ingredient.getName())) {		
					v = inflater.inflate(R.layout.p2g_recipe_directions_row, null);
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
					col_left.addView(v, lp);		
					// Inflating with col_left as root attaches a spacer view after each row.
					inflater.inflate(R.layout.p2g_row_margin,col_left);		
					addListButton = (Button) v.findViewById(R.id.recipes_addToList_button);
					addListButton.setText(R.string.productButton_addButton_text);

					ingredientTextView = (TextView)v.findViewById(R.id.directions_text);
					// Parts are joined with leading spaces; quantity "2", unit "cups" and name
					// "flour" give "2 cups flour", while a blank quantity leaves a leading space,
					// as in " flour".
					ingredientListItem = new StringBuilder();
					if (!DataUtils.isBlank(ingredient.quantity)) {
						ingredientListItem.append(ingredient.quantity);
					}
					if (!DataUtils.isBlank(ingredient.unit)) {
						ingredientListItem.append(" " + ingredient.unit);
					}
					if (!DataUtils.isBlank(ingredient.getName())) {
						ingredientListItem.append(" " + ingredient.getName());
					}
					ingredientTextView.setText(ingredientListItem.toString());

					if (ingredient.isHeading) {
						ingredientTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.navigation_bar_textSize));
						// INVISIBLE keeps the button's space, so heading text lines up with the
						// other rows, and headings get no tag or listener.
						addListButton.setVisibility(Button.INVISIBLE);
					}
					else {
						addListButton.setVisibility(Button.VISIBLE);
						addListButton.setTag(i);
						addListButton.setOnClickListener(this);
					}
				}
			}

			// Nutritional Info
			WebView nutritionalWebView = (WebView)findViewById(R.id.nutritional_web_view);			
			WebSettings webSettings = nutritionalWebView.getSettings();
			webSettings.setDefaultFontSize(getResources().getInteger(R.integer.recipe_nutritional_webView_font_size));

			String nutritionalInfo = RecipesManager.getInstance().recipeDetails.nutritionFactsHtml; 
			if (!DataUtils.isBlank(RecipesManager.getInstance().recipeDetails.nutritionFactsHtml)) {				
				// The HTML is loaded as data with an empty base URL.
				nutritionalWebView.loadDataWithBaseURL("", nutritionalInfo, "text/html","UTF-8","");
			}
			else {
				nutritionalWebView.setVisibility(View.GONE);
			}

			// Sorting the list of Recipe Steps
			if (!RecipesManager.getInstance().recipeDetails.directions.isEmpty()) {
				// Sorts the manager's shared list in place, using the natural order of
				// RecipeDirectionsStep.
				Collections.sort(RecipesManager.getInstance().recipeDetails.directions);
			}

			addDirectionSteps(col_right);

			// Now add the nutritional tags
			addNutritionalTags();
		}

		ActivityUtil.dismissDialogForActivity(this);
		if (RecipesManager.getInstance().recipeDetails!=null)
		{
			// The recipe name replaces the placeholder, so "Soup" gives
			// "/planning/recipes/detail/Soup/".
			final String screenName = "/planning/recipes/detail/{Recipe Name}/".replace("{Recipe Name}", RecipesManager.getInstance().recipeDetails.name);	
			Logger.getInstance().logPageView(screenName);
			Logger.getInstance().dispatch(
					new HashMap<String, Object>() {
						{
							put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
							put("KeyLotameScreenName", screenName);
							put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
						}
					}
					);
		}
	}

	/**
	 * Adding nutritional tags dynamically to recipes details page
	 */
	private void addNutritionalTags() {
		// Each tag becomes a new TextView with a "*" prefix, added in list order to tags_layout.
		if(!RecipesManager.getInstance().recipeDetails.tags.isEmpty()) {
			TextView tagName;
			
			for(int i = 0; i < RecipesManager.getInstance().recipeDetails.tags.size(); i++)
			{	
				tagName = new TextView(RecipeDetailsActivity.this);
				// The integer resource is used as a size in scaled pixels, the unit that the
				// single-argument setTextSize uses.
				tagName.setTextSize(getResources().getInteger(R.integer.recipe_nutritional_tags_text_size));
				LinearLayout tagsLayout =  (LinearLayout) findViewById(R.id.tags_layout);
				tagName.setText("*"+RecipesManager.getInstance().recipeDetails.tags.get(i));
				tagsLayout.addView(tagName);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (fromScreen == RecipeDetailsEnum.RECIPE_NOTIFICATION) {			
			// A recipe opened from a notification may have nothing to return to, so Back opens the
			// home screen instead of closing this screen.
			ActivityUtil.launchActivityWithAnimationAndFlags(this, HomeActivity.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// The base class gets each click first, so views it handles still work here.
		super.onClick(view);
		if (view.getId() == R.id.recipes_addAllIngredients_button) {
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Recipe Detail");
				put("KeyEventAction", "Add All Ingredients to List");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}});
			ActivityUtil.showProgressDialog(this);
			// pendingAction is set before the sign-in check so that onResume and getMessage can
			// read it after sign-in.
			this.pendingAction = this.actionAddAll;
			if (SignInManager.getInstance().isSignedIn()) {
				this.addAllIngredientsToList();
			}
			// Called whether or not the user is signed in, with this activity passed in.
			ShoppingListManager.getInstance().syncAfterSignIn(new Object[]{this});
		}		
		else if (view.getId() == R.id.recipes_addToList_button) {
			ActivityUtil.showProgressDialog(this);
			this.pendingAction = this.actionAddToList;
			// The tag was set to an Integer index in handleRecipeDetailsSuccess; only non-heading
			// rows have it.
			this.ingredientIndex = (Integer)view.getTag();
			if (SignInManager.getInstance().isSignedIn()) {
				this.addIngredientToList();
			}
			ShoppingListManager.getInstance().syncAfterSignIn(new Object[]{this});
		}
		else if (view.getId() == this.manageListButton.getId()) {
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Recipe Detail");
				put("KeyEventAction", "Email Recipe");
				put("KeyEventLabel", RecipeDetailsActivity.this.titleView.getText());
				put("KeyEventValue", -1);
			}});
			this.pendingAction = this.actionEmailRecipe;
			if (SignInManager.getInstance().isSignedIn()) {
				Bundle bundle = new Bundle();				
				// The whole recipe details object is passed to EmailListActivity as a serializable
				// extra.
				bundle.putSerializable("EmailRecipe", RecipesManager.getInstance().recipeDetails);
				ActivityUtil.launchActivityWithBundle(this, EmailListActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else {
				// The user is not signed in, so an alert is shown whose text comes from
				// getMessage; onResume then repeats the click after sign-in.
				this.showSignInMessageAlert(true, null, false);
			}
		}
	}

	@Override
	public String getMessage() {
		String message;
		// An email action gets its own prompt, and every other pendingAction value gets the
		// ingredients prompt.
		if (this.pendingAction == this.actionEmailRecipe) {
			message = this.getString(R.string.signInAlert_emailRecipe);
		}
		else {
			message = this.getString(R.string.signInAlert_recipeIngredients);
		}
		return message;
	}

	/**
	 * Add the item to shopping list.
	 */
	@SuppressWarnings("serial")
	private void addIngredientToList() {
		// Reads the same shared list that the row button indexes, so the index must refer to a
		// recipe that is still loaded.
		final Ingredient ingredient = RecipesManager.getInstance().recipeDetails.ingredients.get(this.ingredientIndex);

		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
			put("KeyEventCategory", "Recipe Detail");
			put("KeyEventAction", "Add ingredient to List");
			put("KeyEventValue", -1);
		}});
		RecipesManager.getInstance();
		// getCode must hold a decimal long; a blank or non-numeric id throws
		// NumberFormatException here, and the same applies to addAllIngredientsToList.
		long productId = Long.parseLong(ingredient.getCode());
		boolean isInFavorites = RecipesManager.addToShoppingList(ingredient.toString(), productId);
		// The rating counter grows only when addToShoppingList returns false.
		if (!isInFavorites) {
			AppRatingUtils.incrementRequiredActions(DataUtils.getAppContext(), "RateRecipeCounterEnabled");
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<Name>").append(ingredient.getName()).append("</Name>");
		sb.append("<Source>Recipe</Source>");	
		sb.append("<CategoryId>").append(ingredient.getCategoryId()).append("</CategoryId>");
		sb.append("<ItemId>").append(ingredient.getCode()).append("</ItemId>");
		// The list id comes from app preferences and is empty when "ShoppingListId" has never been
		// stored.
		sb.append("<ListId>").append(DataUtils.getAppPreferences().getString("ShoppingListId", "")).append("</ListId>");

		Logger.getInstance().log(LoggerEventId.ADD_TO_LIST, sb.toString());

		final String categoryId = Long.toString(ingredient.getCategoryId());
		Logger.getInstance().dispatch(
				new HashMap<String, Object>() {
					{
						put("KeyEventId", LoggerEventId.LOTAME_ADD_TO_LIST);
						put("KeyLotameCategoryId", categoryId);
					}}
				);
	}

	/**
	 * Add all items to shopping list.
	 */
	private static void addAllIngredientsToList() {
		RecipesManager.getInstance();
		List<Ingredient> ingredientList = RecipesManager.getInstance().recipeDetails.ingredients;

		// The rating counter grows once per call, however many ingredients are added.
		AppRatingUtils.incrementRequiredActions(DataUtils.getAppContext(), "RateRecipeCounterEnabled");
		for (Ingredient ingredient : ingredientList) {
			// Uses the same filter as the rows with add buttons: a non-blank name and not a
			// heading.
			if (!DataUtils.isBlank(ingredient.getName()) && !ingredient.isHeading) {
				long productId = Long.parseLong(ingredient.getCode());
				RecipesManager.addToShoppingList(ingredient.toString(), productId);
			}			
		}
	}

	@Override
	public final void handleShoppingListUpdateSuccess() {
		ActivityUtil.dismissDialogForActivity(this);

		// No toast appears while a resume after sign-in is pending; otherwise the message depends
		// on whether one ingredient or all of them were added.
		if (!SignInManager.getInstance().resumeAfterSignIn) {
			if (this.pendingAction == this.actionAddAll) {
				Toast.makeText(this, this.getString(R.string.recipe_details_add_all_success_label), Toast.LENGTH_SHORT).show(); 
			}
			else {
				Toast.makeText(this, this.getString(R.string.recipe_details_add_success_label), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void handleShoppingListUpdateError() {
		ActivityUtil.dismissDialogForActivity(this);

		// Picks the toast in the same way as handleShoppingListUpdateSuccess, and likewise shows
		// nothing while a resume after sign-in is pending.
		if (!SignInManager.getInstance().resumeAfterSignIn) {
			if (this.pendingAction == this.actionAddAll) {
				Toast.makeText(this, this.getString(R.string.recipe_details_add_all_success_label), Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, this.getString(R.string.recipe_details_add_success_label), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
