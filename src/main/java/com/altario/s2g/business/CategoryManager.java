/*
 * Holds the app's category list in one lazily created instance. loadCategories registers a pending
 * call with ServicesApiEntryManager and asks WSManagerCategoryApi for categories, with this object
 * as the CategoryDelegate. onCategories stores the list and broadcasts cmCategoriesReady; on
 * failure it broadcasts cmCategoriesError. A 401 instead stops the cart polling timer and requests
 * authorization.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.apis.WSManagerCategoryApi;
import com.altario.access.webservice.s2g.callback.CategoryDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryManager implements CategoryDelegate
{
    private static CategoryManager instance;

    private Context context = DataUtils.getAppContext();

    private CategoryManager()
    {

    }

    public static CategoryManager getInstance()
    {
        if (instance == null)
        {
            instance = new CategoryManager();
        }
        return instance;
    }

    public ArrayList<Category> categories;

    /**
     * Read by getCategories by parent id; nothing in this class fills it, so it stays empty unless
     * other code does.
     */
    public HashMap<Integer, ArrayList<Category>> categoriesById = new HashMap<Integer, ArrayList<Category>>();

    public ArrayList<String> categoryNames = new ArrayList<String>();

    public Category selectedCategory;

    public int selectedCategoryIndex;

    public ArrayList<Category> getCategories(int parentId)
    {
        // Returns null for a parent id with no entry.
        return categoriesById.get(parentId);
    }

    public void loadCategories(Object[] params)
    {
        MethodInfo methodCall = new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), params);
        ServicesApiEntryManager.getInstance().setPendingCall(methodCall);
        // params[0] is the service URL, and params[1] is a Boolean that picks the rollup content
        // type when true.
        String serviceUrl = (String) params[0];
        String contentType = (Boolean) params[1] ? "application/vnd.altario.category-rollup+json" : "application/vnd.altario.category+json";
        WSManagerCategoryApi.getInstance().getCategories(this, serviceUrl, DataUtils.getAuthToken("authorization.token"), contentType);
    }

    @Override
    public void onCategories(ArrayList<Category> categories, ErrorMessage error, int response_code)
    {
        if (response_code == 200)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            // Replaces the whole list; earlier results are discarded.
            this.categories = categories;
            context.sendBroadcast(new Intent(BusinessConstants.cmCategoriesReady));
        }
        else
        {
            Intent intent = new Intent(BusinessConstants.cmCategoriesError);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);

            if (response_code == 401)
            {
                // The cart polling timer is stopped here as well, and the pending call is kept for
                // after authorization.
                CartManager.getInstance().cancelTimer();
                ServicesApiEntryManager.getInstance().requestAuthorization();
            }
            else
            {
                ServicesApiEntryManager.getInstance().popPendingCall(); 
                // 204, -1 and any other failure all lead to the same cmCategoriesError broadcast.
                if (response_code == 204)
                {
                    context.sendBroadcast(intent);
                }
                else if (response_code == -1)
                {
                    context.sendBroadcast(intent);
                }
                else
                {
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onAuthenticationError(ErrorMessage error, int response_code) {
        ServicesApiEntryManager.getInstance().onAuthenticationError(error, response_code);
    }

}
