/*
 * Handles completion of a product request. A null error deletes the returned product through
 * ShoppingListManager.deleteItem, which removes its row and any image file. Any error instead
 * moves the product's sync state and logs a message chosen by the error code.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;

import java.util.Locale;

public class ShoppingListManager$6 implements WSCompletionHandler {
    public ShoppingListManager$6(ShoppingListManager manager) {
    }

    @Override
    public final void onCompletion(Object returnObject, ErrorMessage error) {
        ProductItem product = (ProductItem)returnObject;
        String message;
        if (error == null) {
            ShoppingListManager.deleteItem(product);
        } else {
            // Setting 1 first means advanceSyncState always leaves 4, whatever the state was
            // before; only the object changes, not the stored row.
            product.stockCount = 1;
            ShoppingListManager.advanceSyncState(product);
            switch(error.code) {
                case -1:
                    message = "No Internet connection";
                    break;
                case 400:
                    message = String.format(Locale.getDefault(), "%d Bad request", error.code);
                    break;
                case 404:
                    message = "Resource not found";
                    break;
                default:
                    message = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
            }

            Logger.getInstance().logError(message);
        }

    }
}
