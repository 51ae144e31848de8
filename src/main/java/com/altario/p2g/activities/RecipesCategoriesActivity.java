/*
 * One activity class serves several recipe-browsing screens, chosen by the "SCREEN_ID" int extra
 * read in onCreate: 1 loads top-level categories with an ad carousel header, 2 lists a chosen
 * category's subcategories, 3 lists search results and 4 lists the subcategories of a tapped
 * search result, while 5 only reassigns selectedCategory. Screens pass their state through
 * RecipesManager singleton fields (category, selectedCategory, previousCategory, currentCategory,
 * searchQuery, text), set before launching the next screen and read back in onCreate and in the
 * row adapter. A search started from the keyboard returns through the delegate callbacks, and both
 * the success and the error callback open screen 3. A tap on screen 4 builds and enqueues a Volley
 * request itself.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$5;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$6;
import com.altario.common.activities.BaseAdCarouselActivity;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.RecipesManager$3;
import com.altario.p2g.business.callbacks.RecipeCategoriesRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeListRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeSearchedCategoriesDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.HashMap;

public class RecipesCategoriesActivity
  extends BaseAdCarouselActivity
  implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener, RecipeCategoriesRetrieveDelegate, RecipeListRetrieveDelegate, RecipeSearchedCategoriesDelegate
{
  /**
   * Set in onCreate for screens 2 to 4, and for screen 1 only once the categories have loaded; it
   * stays null otherwise.
   */
  private BaseAdapter adapter = null;
  private ListView listView;
  private TextView noContentLabel;
  private EditText searchEditText;
  private LinearLayout searchLayout;
  /**
   * Package-private because the row adapter reads it to choose its data; 0 when the intent has no
   * extras.
   */
  int screenId;
  
  // Adds the search bar in front of the fixed image, or removes it again
  private void showNoAdsImage(boolean hide)
  {
    // Adding happens only while the layout holds one child, so repeated calls never stack search
    // bars; removing always drops index 0, so it must run only after the search view was added, as
    // onClick ensures by checking the child count.
    if (!hide)
    {
      if (this.searchLayout.getChildCount() == 1)
      {
        View searchView = getLayoutInflater().inflate(R.layout.p2g_recipe_search_layout, null);
        this.searchLayout.addView(searchView, 0, new LinearLayout.LayoutParams(-1, -2));
        // The edit text exists only after the search layout is inflated, so it is looked up here;
        // onClick and onEditorAction use this field afterwards.
        this.searchEditText = ((EditText)findViewById(R.id.recipes_searchRecipe_editText));
        this.searchEditText.setOnEditorActionListener(this);
        this.searchEditText.requestFocus();
      }
      return;
    }
    this.searchLayout.removeViewAt(0);
  }
  
  @Override
  public final void handleRecipeListSuccess(int count)
  {
    ActivityUtil.dismissDialogForActivity(this);
  }
  
  @Override
  public final void handleRecipeCategoriesSuccess()
  {
    // Screen 1 has no adapter until this callback, which builds one over the manager's freshly
    // loaded categories list.
    this.adapter = new RecipesCategoriesActivity$CategoryAdapter(this, this, RecipesManager.getInstance().categories);
    this.listView.setAdapter(this.adapter);
    ActivityUtil.dismissDialogForActivity(this);
  }
  
  @Override
  public final void handleRecipeCategoriesError()
  {
    // retryRequest is fixed at 2, so Retry always reloads the categories; the progress dialog it
    // shows is dismissed again by the next success or error callback.
    final int retryRequest = 2;
    ActivityUtil.dismissDialogForActivity(this);
    String message = getString(R.string.message_connectionError);
    new AlertDialog.Builder(this).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        ActivityUtil.showProgressDialog(RecipesCategoriesActivity.this);
        if (retryRequest == 2) {
          RecipesManager.getInstance().loadCategories(RecipesCategoriesActivity.this);
        }
      }
    }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        ActivityUtil.dismissDialogForActivity(RecipesCategoriesActivity.this);
      }
    }).setMessage(message).setCancelable(false).create().show();
  }
  
  @Override
  public final void handleSearchedCategoriesSuccess()
  {
    // The new screen 3 decides what to show from getSearchedCategories, showing a no-results label
    // when it is empty.
    Bundle bundle = new Bundle();
    bundle.putInt("SCREEN_ID", 3);
    ActivityUtil.launchActivityWithBundle(this, RecipesCategoriesActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
    ActivityUtil.dismissDialogForActivity(this);
  }
  
  @Override
  public final void handleSearchedCategoriesError()
  {
    // An error leads to the same screen 3 as a success, with no separate error message shown here.
    Bundle bundle = new Bundle();
    bundle.putInt("SCREEN_ID", 3);
    ActivityUtil.launchActivityWithBundle(this, RecipesCategoriesActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
    ActivityUtil.dismissDialogForActivity(this);
  }
  
  @Override
  public final void handleRecipeListError()
  {
    // The matching success callback only dismisses the progress dialog shown when a row is tapped
    // on screen 4; an error opens RecipesListActivity with SCREEN_ID 3.
    Bundle bundle = new Bundle();
    bundle.putInt("SCREEN_ID", 3);
    ActivityUtil.launchActivityWithBundle(this, RecipesListActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
    ActivityUtil.dismissDialogForActivity(this);
  }
  
  @Override
  public final int getLayoutResourceId()
  {
    return R.layout.p2g_recipes_categories;
  }
  
  @Override
  public void onBackPressed()
  {
    switch (this.screenId)
    {
    case 2: 
      // Fills in the main category but keeps the "{Sub Category}" placeholder for later
      // replacement; for example "Desserts" gives "/planning/recipes/Desserts/{Sub Category}/".
      if (RecipesManager.getInstance().text == null) {
        RecipesManager.getInstance().text = "/planning/recipes/{Main Category}/{Sub Category}/".replace("{Main Category}", RecipesManager.getInstance().selectedCategory.categoryName);
      }
      break;
    default: 
      break;
    }
    super.onBackPressed();
  }
  
  @Override
  public void onClick(View view)
  {
    super.onClick(view);
    if (view.getId() == R.id.recipes_search_imageButton)
    {
      // One child means only the fixed image is showing, so the button toggles: the first press
      // adds the search bar and opens the keyboard, the next hides the keyboard while the edit
      // text is still attached and then removes the bar.
      if (this.searchLayout.getChildCount() == 1)
      {
        showNoAdsImage(false);
        DisplayUtils.showKeyboard(this.searchEditText, this);
      }
      else
      {
        DisplayUtils.hideKeyboard(this.searchEditText, this);
        showNoAdsImage(true);
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.searchLayout = ((LinearLayout)findViewById(R.id.recipes_search_fixedImage_layout));
    this.listView = ((ListView)findViewById(R.id.recipes_list_categories));
    this.noContentLabel = ((TextView)findViewById(R.id.recipes_no_content_label));
    // getInt returns 0 for a missing key, so a launch without SCREEN_ID reaches only the default
    // branches.
    this.screenId = (getIntent().getExtras() == null ? 0 : getIntent().getExtras().getInt("SCREEN_ID"));
    if (this.screenId == 5) {
      RecipesManager.getInstance().selectedCategory = RecipesManager.getInstance().category;
    }
    if (this.screenId == 1) {
      // Clears any earlier search so screens 3 and 4 opened later don't show a stale query in
      // their header.
      RecipesManager.getInstance().searchQuery = null;
    }
    View headerView = ((LayoutInflater)getSystemService("layout_inflater")).inflate(R.layout.p2g_recipe_browse_list_header, null);
    RelativeLayout pagerLayout = (RelativeLayout)headerView.findViewById(R.id.recipe_screen_pager_layout);
    findViewById(R.id.recipes_categories_adlayout);
    TextView infoText = (TextView)headerView.findViewById(R.id.top_information_text);
    ImageButton searchButton = (ImageButton)findViewById(R.id.recipes_search_imageButton);
    searchButton.setOnClickListener(this);
    switch (this.screenId)
    {
    case 1: 
      // 8 is View.GONE and 0 is View.VISIBLE; the layout params -1 and -2 are MATCH_PARENT and
      // WRAP_CONTENT.
      infoText.setVisibility(8);
      headerView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
      // The header is added as not selectable, and because it takes list position 0, onItemClick
      // reads rows through parent.getItemAtPosition, which maps past the header.
      this.listView.addHeaderView(headerView, null, false);
      // Screen 1 uses ad page 4, and the other screens use 5 when calling loadAd.
      this.adPage = 4;
      setup((ViewPager)headerView.findViewById(R.id.ad_view_pager), R.drawable.brandable_recipe_image);
      ActivityUtil.showProgressDialog(this);
      // The load answers through handleRecipeCategoriesSuccess or handleRecipeCategoriesError, and
      // both dismiss the progress dialog shown just above.
      RecipesManager.getInstance().loadCategories(this);
      setTitleBar(getString(R.string.recipes_title_text));
      loadAd(this.adPage, R.id.recipes_categories_adlayout);
      Logger.getInstance().logPageView("/planning/recipes/");
      // Double-brace initialisation: an anonymous HashMap subclass fills its entries in an
      // instance initialiser.
      Logger.getInstance().dispatch(new HashMap<String, Object>()
      {
        {
          put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
          put("KeyLotameScreenName", "/planning/recipes/");
          put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
        }
      });
      Logger.getInstance().log(LoggerEventId.PAGE_LOAD, "<Name>" + RecipesCategoriesActivity.class.getSimpleName() + "</Name>");
      break;
    case 2: 
      this.listView.setHeaderDividersEnabled(false);
      this.adPage = 5;
      pagerLayout.setVisibility(8);
      infoText.setVisibility(8);
      loadAd(this.adPage, R.id.recipes_categories_adlayout);
      // Without a selected category no adapter is created, and the list shows only its header and
      // footer.
      if (RecipesManager.getInstance().selectedCategory != null)
      {
        setTitleBar(RecipesManager.getInstance().selectedCategory.categoryName);
        this.adapter = new RecipesCategoriesActivity$CategoryAdapter(this, this, RecipesManager.getInstance().selectedCategory.subcategories);
      }
      this.listView.addHeaderView(headerView, null, false);
      break;
    case 3: 
      this.listView.setHeaderDividersEnabled(false);
      this.adPage = 5;
      headerView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
      pagerLayout.setVisibility(8);
      // The query is URL-decoded for display, matching the encoding applied in onEditorAction
      // before searching.
      if (RecipesManager.getInstance().searchQuery != null) {
        infoText.setText(getResources().getString(R.string.recipes_SearchMessage_text) + " \"" + DataUtils.urlDecode(RecipesManager.getInstance().searchQuery) + "\"");
      }
      loadAd(this.adPage, R.id.recipes_categories_adlayout);
      setTitleBar(getString(R.string.recipesSearch1_title_text));
      // An empty result hides the list and shows the no-results label in its place.
      if (!RecipesManager.getInstance().getSearchedCategories().isEmpty())
      {
        this.adapter = new RecipesCategoriesActivity$CategoryAdapter(this, this, RecipesManager.getInstance().getSearchedCategories());
      }
      else
      {
        this.listView.setVisibility(8);
        this.noContentLabel.setVisibility(0);
        this.noContentLabel.setText("There are no recipes to match your search.");
      }
      this.listView.addHeaderView(headerView, null, false);
      break;
    case 4: 
      this.listView.setHeaderDividersEnabled(false);
      this.adPage = 5;
      pagerLayout.setVisibility(8);
      headerView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
      if (RecipesManager.getInstance().searchQuery != null) {
        infoText.setText(getResources().getString(R.string.recipes_SearchMessage_text) + " \"" + DataUtils.urlDecode(RecipesManager.getInstance().searchQuery) + "\": " + RecipesManager.getInstance().previousCategory);
      }
      loadAd(this.adPage, R.id.recipes_categories_adlayout);
      setTitleBar(getString(R.string.recipesSearch1_title_text));
      if (RecipesManager.getInstance().previousCategory != null)
      {
        this.adapter = new RecipesCategoriesActivity$CategoryAdapter(this, this, RecipesManager.getInstance().previousCategory.subcategories);
      }
      else
      {
        this.listView.setVisibility(8);
        this.noContentLabel.setVisibility(0);
        this.noContentLabel.setText(getString(R.string.recipesSearch2_recipesNotFound_message));
      }
      this.listView.addHeaderView(headerView, null, false);
      break;
    default: 
      break;
    }
    // Screens 1 and 2 hide the info text and so show the search button; screens 3 and 4 leave the
    // info text as inflated, so the button is hidden when it is visible.
    searchButton.setVisibility(infoText.getVisibility() == 0 ? 8 : 0);
    // A one-pixel, non-selectable footer in the row background colour closes the list.
    View footerView = new View(this);
    footerView.setMinimumHeight(1);
    footerView.setBackgroundColor(getResources().getColor(R.color.product_cell_row_background_color));
    this.listView.addFooterView(footerView, null, false);
    this.listView.setOnItemClickListener(this);
    // The adapter is attached last, after the header and footer are added.
    if ((this.adapter != null) && (this.listView != null)) {
      this.listView.setAdapter(this.adapter);
    }
  }
  
  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    // A null event, as sent for an IME action, always passes; otherwise the event must be a
    // key-down (0) with action 2 (IME_ACTION_GO) or keycode 66 (Enter). The method returns true in
    // every case, so the editor event is always consumed.
    if (((event == null) || (event.getAction() == 0)) && ((actionId == 2) || (event == null) || (event.getKeyCode() == 66)))
    {
      // Blank or whitespace-only input starts no search; it hides the list and shows the
      // missing-term message.
      if (this.searchEditText.getText().toString().trim().equals(""))
      {
        this.listView.setVisibility(8);
        this.noContentLabel.setText(getString(R.string.message_recipesSearchTermMissing));
        this.noContentLabel.setVisibility(0);
        DisplayUtils.hideKeyboard(view, this);
      }
      else
      {
        // Stores the current screen id as a string under "screen_id" in the "SCREEN" preferences,
        // for example "1" when searching from the top-level screen.
        SharedPreferences.Editor editor = getSharedPreferences("SCREEN", 0).edit();
        editor.putString("screen_id", Integer.toString(this.screenId));
        editor.apply();
        String query = DataUtils.urlEncode(this.searchEditText.getText().toString()).trim();
        // The result comes back through handleSearchedCategoriesSuccess or
        // handleSearchedCategoriesError, which dismiss the progress dialog shown next.
        RecipesManager.getInstance().searchCategories(this, query);
        ActivityUtil.showProgressDialog(this);
      }
    }
    return true;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    RecipeCategory category = (RecipeCategory)parent.getItemAtPosition(position);
    if (this.screenId == 1) {
      // The category tapped on screen 1 is also stored as category, which screen 2's adapter falls
      // back to when selectedCategory has no subcategories.
      RecipesManager.getInstance().category = category;
    }
    switch (this.screenId)
    {
    case 1: 
    {
      // For example, a category named "Desserts" gives "/planning/recipes/Desserts/".
      final String screenName = "/planning/recipes/{Main Category}/".replace("{Main Category}", category.categoryName);
      Logger.getInstance().logPageView(screenName);
      Logger.getInstance().dispatch(new HashMap<String, Object>()
      {
        {
          put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
          put("KeyLotameScreenName", screenName);
          put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
        }
      });
      // Clearing text lets screen 2 rebuild its page-name template from the newly chosen main
      // category.
      RecipesManager.getInstance().text = null;
      RecipesManager.getInstance().selectedCategory = category;
      Bundle bundle = new Bundle();
      bundle.putInt("SCREEN_ID", 2);
      ActivityUtil.launchActivityWithBundle(this, RecipesCategoriesActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
      parent.setEnabled(true);
      break;
    }
    case 2: 
    {
      if (RecipesManager.getInstance().text == null) {
        // text holds the template with the main category filled in and keeps its placeholder, so
        // every tap on this screen reuses it; for example main "Desserts" and sub "Pies" give
        // "/planning/recipes/Desserts/Pies/".
        RecipesManager.getInstance().text = "/planning/recipes/{Main Category}/{Sub Category}/".replace("{Main Category}", RecipesManager.getInstance().selectedCategory.categoryName);
      }
      final String screenName = RecipesManager.getInstance().text.replace("{Sub Category}", category.categoryName);
      Logger.getInstance().logPageView(screenName);
      Logger.getInstance().dispatch(new HashMap<String, Object>()
      {
        {
          put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
          put("KeyLotameScreenName", screenName);
          put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
        }
      });
      // selectedCategory is overwritten with the tapped subcategory before RecipesListActivity
      // opens as screen 5 with that categoryId.
      RecipesManager.getInstance().selectedCategory = category;
      Bundle bundle = new Bundle();
      bundle.putInt("SCREEN_ID", 5);
      bundle.putLong("recipeCategoryId", category.categoryId);
      ActivityUtil.launchActivityWithBundle(this, RecipesListActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
      parent.setEnabled(true);
      break;
    }
    case 3: 
    {
      final String screenName = "/planning/recipes/{Main Category}/".replace("{Main Category}", category.categoryName);
      Logger.getInstance().logPageView(screenName);
      Logger.getInstance().dispatch(new HashMap<String, Object>()
      {
        {
          put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
          put("KeyLotameScreenName", screenName);
          put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
        }
      });
      // Screen 4 reads previousCategory in onCreate and in its row adapter to list this result's
      // subcategories.
      RecipesManager.getInstance().previousCategory = category;
      Bundle bundle = new Bundle();
      bundle.putInt("SCREEN_ID", 4);
      ActivityUtil.launchActivityWithBundle(this, RecipesCategoriesActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
      parent.setEnabled(true);
      break;
    }
    case 4: 
    {
      // The search result tapped on screen 3 supplies the main name and the tapped row the sub
      // name.
      final String screenName = "/planning/recipes/{Main Category}/{Sub Category}/".replace("{Main Category}", RecipesManager.getInstance().previousCategory.categoryName).replace("{Sub Category}", category.categoryName);
      Logger.getInstance().logPageView(screenName);
      Logger.getInstance().dispatch(new HashMap<String, Object>()
      {
        {
          put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
          put("KeyLotameScreenName", screenName);
          put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
        }
      });
      ActivityUtil.showProgressDialog(this);
      RecipesManager.getInstance().currentCategory = category;
      long categoryId = category.categoryId;
      // The row's sortOrder, also shown in parentheses on this screen, is sent as the number of
      // items to request.
      int itemCount = category.sortOrder;
      RecipesManager manager = RecipesManager.getInstance();
      WSManagerRecipeApi api = WSManagerRecipeApi.getInstance();
      String query = manager.searchQuery;
      RecipesManager$3 callback = new RecipesManager$3(manager, this);
      // For example, categoryId 12 and sortOrder 30 give a URL ending in
      // "&category=12&start=0&items=30", with the manager's stored searchQuery appended as it
      // stands.
      StringBuilder builder = new StringBuilder(ConfigurationManager.getInstance().getServiceUrl("RecipesServiceURL")).append("Chain/").append(ConfigurationManager.getInstance().getSetting("ChainID")).append("?q=").append(query).append("&category=").append(categoryId).append("&start=0&items=").append(itemCount);
      // Method 0 is Volley's GET; the success and error listeners both wrap the callback built
      // with this activity.
      Request request = new VolleyStringRequest(0, builder.toString().trim(), null, VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("RecipesApiKey"), null, null), new WSManagerRecipeApi$5(api, callback), new WSManagerRecipeApi$6(api, callback));
      // Tags the request with its type.
      request.setTag(WebServiceRequestEnum.GET_RECIPES_SEARCH_LIST);
      VolleyWebServiceManager.getInstance().enqueue(request);
      parent.setEnabled(true);
      break;
    }
    default: 
      break;
    }
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // Invalidating the list asks for it to be redrawn when the activity pauses.
    this.listView.invalidate();
  }
}
