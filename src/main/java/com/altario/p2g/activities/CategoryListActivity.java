/*
 * Shows the store's circular categories in a list and opens the specials screen for a tapped one.
 * onResume either asks SpecialsListManager to reload categories, when its categoriesStale flag is
 * set, or rebuilds the list from the manager's cached categories at once. handleCategoriesSuccess
 * and handleCategoriesError, the delegate callbacks of this class, refresh the list or show
 * dialogs that offer a retry. The tapped category reaches SpecialsActivity through the manager's
 * shared selectedCategory field, with only the row position in the intent. onCreate also starts a
 * category image download when the manager has no bitmap and no fetch is in progress.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.FileManager;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.SpecialsListManager$7;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.p2g.gui.adapters.CircularCategoriesAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class CategoryListActivity extends P2GSlideMainActivity implements AdapterView.OnItemClickListener, CircularCategoriesDelegate {
    /**
     * Read for StoreId on every reload; package-visible so the retry listeners can reach it
     * through the activity.
     */
    final  SharedPreferences        storePreferences  = DataUtils.getAppPreferences();
    /**
     * Rows shown, in adapter order; onItemClick indexes it by the clicked position, so its
     * contents must match the adapter's.
     */
    private ArrayList<Category>     categories;
    private ListView                categoryListView;
    private CircularCategoriesAdapter categoriesAdapter;
    /**
     * Built once and then reused; later errors only replace its message before it is shown again.
     */
    private AlertDialog             errorDialog;

    /**
     * Retry reloads through CategoryListActivity$2 and cancel dismisses the activity's dialog
     * through $1; setCancelable(false) stops Back from closing it, so one of the two buttons must
     * be pressed.
     */
    private void showErrorDialog(String errorMsg) {
        if (errorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.retry, new CategoryListActivity$2(this))
                    .setNegativeButton(R.string.alert_cancel, new CategoryListActivity$1(this))
                    .setMessage(errorMsg)
                    .setCancelable(false);

            errorDialog = builder.create();
        } else {
            errorDialog.setMessage(errorMsg);
        }
        errorDialog.show();
    }

    private void loadCategories() {
        // A new list is filled on each call, so repeated onResume calls never add duplicate rows.
        categories = new ArrayList<>();
        for (Category category : SpecialsListManager.getInstance().categories) {
            // Categories with sortOrder 0 are left out: orders 0, 1 and 2 show only the last two
            // rows.
            if (category.sortOrder != 0)
                categories.add(category);
        }

        // The adapter is created and attached only once. Later calls put the new list into the list
        // it was given, so the rows shown are the ones clicks read.
        if (categoriesAdapter == null) {
            categoriesAdapter = new CircularCategoriesAdapter(this, categories);
            categoryListView.setAdapter(categoriesAdapter);
        } else {
            categoriesAdapter.clear();
            categoriesAdapter.addAll(categories);
        }
    }

    @Override
    public final void handleCategoriesError(ErrorMessage errorResponse) {
        // Codes 204, 400 and 404 get the categories-failed message; any other code, for example
        // 500, gets the connection-error message.
        switch (errorResponse.code) {
            case 204:
            case 400:
            case 404:
                showErrorDialog(DataUtils.getAppContext().getString(R.string.message_getSpecialsCategoriesFailed));
                break;
            default:
                showErrorDialog(DataUtils.getAppContext().getString(R.string.message_connectionErrorShoppingList));
                break;
        }
    }

    @Override
    public final void handleCategoriesSuccess() {
        // The progress dialog shown before the reload is closed first, whichever branch follows.
        ActivityUtil.dismissDialogForActivity(CategoryListActivity.this);
        // A cursor with no rows means there are no specials: the list is not rebuilt, and the
        // alert offers going back (OK) or retrying.
        if (SpecialsListManager.getInstance().getCursor().getCount() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CategoryListActivity.this);
            builder.setMessage(R.string.message_getSpecialsError);
            builder.setPositiveButton(R.string.alert_ok, new CategoryListActivity$5(this));
            builder.setNegativeButton(R.string.alert_retry, new CategoryListActivity$6(this));
            builder.create().show();
        } else {
            loadCategories();
        }
    }

    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_category_list;
    }

    @Override
    public void onBackPressed() {
        // Back returns to home instead of finishing this screen, passing whether the slide menu is
        // open.
        ActivityUtil.returnToHome(this, this.isSliderOpen());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(getString(R.string.mainWindow_tabBar_specialsText));
        loadAd(0, R.id.category_list_adlayout);

        categoryListView = (ListView) findViewById(R.id.category_list_categories);
        categoryListView.setOnItemClickListener(this);

        if (SpecialsListManager.getInstance().bitmap == null) { // image not downloaded yet
            SpecialsListManager manager = SpecialsListManager.getInstance();
            // The flag is set before the async load starts, so a later onCreate that runs before
            // the download ends does not start a second one.
            if (!manager.fetchInProgress) {
                // The URL is the configured base with a fixed file name appended: a base ending in
                // "/img/" gives "/img/1000_60x60.png".
                StringBuilder imageUrl = new StringBuilder(ConfigurationManager.getInstance().getValue("CircularCategoryImagesURL"))
                        .append("1000").append("_60x60.png");
                SpecialsListManager$7 downloadCallback = new SpecialsListManager$7(manager);
                manager.fetchInProgress = true;
                FileManager.getInstance().loadImageAsync(imageUrl.toString(), downloadCallback);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only clicks that come from the category list view are handled.
        if (adapterView.getId() == categoryListView.getId()) {
            Logger.getInstance().logAnalytics(new CategoryListActivity$3(this));
            Intent intent = new Intent(this, SpecialsActivity.class);
            // A new Category copies the id, name and sort order of the clicked row, so the
            // manager's selectedCategory is not the list's own object.
            Category selectedCategory = new Category();
            selectedCategory.categoryId   = categories.get(position).categoryId;
            selectedCategory.categoryName = categories.get(position).categoryName;
            selectedCategory.sortOrder    = categories.get(position).sortOrder;
            intent.putExtra("category_position", position);
            SpecialsListManager.getInstance().selectedCategory = selectedCategory;

            // The numeric id is sent as decimal text: 42 becomes "42".
            final String categoryIdText = Long.toString(selectedCategory.categoryId);

            Logger.getInstance().dispatch(new CategoryListActivity$4(this, categoryIdText));

            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving while an error is shown closes both the error dialog and the activity's progress
        // dialog.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            ActivityUtil.dismissDialogForActivity(CategoryListActivity.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped while the activity is finishing, so a closing screen starts no reload and logs
        // no page load.
        if (!isFinishing()) {
            // A stale cache triggers a network reload behind the progress dialog; otherwise the
            // cached categories are shown without waiting.
            if (SpecialsListManager.getInstance().categoriesStale) {
                ActivityUtil.showProgressDialog(this);
                SpecialsListManager.getInstance().loadCategories(this, storePreferences.getString("StoreId", ""));
            } else {
                loadCategories();
            }
            // The page-load entry wraps the screen's class name in Name tags:
            // <Name>CategoryListActivity</Name>.
            Logger.getInstance().log(LoggerEventId.PAGE_LOAD, "<Name>" + CategoryListActivity.class.getSimpleName() + "</Name>");
        }
    }
}
