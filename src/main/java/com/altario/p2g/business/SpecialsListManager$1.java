/*
 * Handles the categories reply. On success it adds a catch-all category built from the
 * AddItemDefaultCategoryID setting and the localized other-section label, then sorts the list by
 * name and rewrites the CATEGORIES table. It then refreshes the manager's cursor, list and
 * staleness timer and sums the product count before notifying the delegate. On failure it logs a
 * message chosen by error code and forwards the error.
 */
package com.altario.p2g.business;

import android.content.ContentValues;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

class SpecialsListManager$1 implements WSCompletionHandler
{
    final CircularCategoriesDelegate delegate;
    final SpecialsListManager manager;

    SpecialsListManager$1(final SpecialsListManager manager, final CircularCategoriesDelegate delegate)
    {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onCompletion(final Object o, final ErrorMessage errorMessage)
    {
        String s;
        if (errorMessage == null)
        {
            final List<Category> list = (List<Category>)o;
            // Long.parseLong throws NumberFormatException if the setting is not a whole number,
            // which would abort the success path before anything is stored.
            list.add(new Category(Long.parseLong(ConfigurationManager.getInstance().getSetting("AddItemDefaultCategoryID")), this.manager.context.getString(R.string.shoppingList_otherSection)));
            // Sorting after the add puts the catch-all category in name order instead of at the
            // end.
            Collections.sort(list, new SpecialsListManager$1$1(this));
            final ApplicationDatabaseAdapter instance = ApplicationDatabaseAdapter.getInstance();
            // A null where clause deletes every row, so afterwards the table holds only this
            // response's categories.
            instance.database.delete("CATEGORIES", null, null);
            final ApplicationDatabaseAdapter adapter = ApplicationDatabaseAdapter.getInstance();
            final ContentValues contentValues = new ContentValues();
            for (final Category category : list) {
                contentValues.put("_id", category.categoryId);
                contentValues.put("name", category.categoryName);
                // sortOrder is stored in the product_count column, and it is also the value
                // productCount sums below.
                contentValues.put("product_count", category.sortOrder);
                adapter.database.insert("CATEGORIES", null, contentValues);
                contentValues.clear();
            }
            this.manager.cursor = ApplicationDatabaseAdapter.getInstance().queryCategories(false);
            this.manager.categories = list;
            this.manager.categoriesStale = false;
            this.manager.refreshTimer.cancel();
            this.manager.refreshTimer.purge();
            this.manager.refreshTimer = new Timer();
            // The new task sets categoriesStale to true after 7,200,000 ms, which is two hours.
            this.manager.refreshTimer.schedule(new SpecialsListManager$1$2(this), 7200000L);
            // For example, sort orders 3, 5 and 2 give a productCount of 10.
            int productCount = 0;
            final Iterator<Category> iterator = this.manager.categories.iterator();
            while (iterator.hasNext()) {
                productCount += iterator.next().sortOrder;
            }
            this.manager.productCount = productCount;
            this.delegate.handleCategoriesSuccess();
        }
        else {
            // Every code except -1 also resets the app rating's required actions; -1 is logged as
            // no Internet connection.
            if (errorMessage.code == 400) {
                s = String.format(Locale.ENGLISH, "%d Bad request", errorMessage.code);
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            }
            else if (errorMessage.code == 404) {
                s = String.format(Locale.ENGLISH, "%d No content", errorMessage.code);
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            }
            else if (errorMessage.code == -1) {
                s = "No Internet connection";
            }
            else {
                s = String.format(Locale.ENGLISH, "%d Unexpected response code", errorMessage.code);
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            }
            Logger.getInstance().logError(s);
            this.delegate.handleCategoriesError(errorMessage);
        }
    }
}
