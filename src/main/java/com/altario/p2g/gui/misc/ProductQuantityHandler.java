/*
 * Runs the add, increment and decrement flow for a product row. It copies code, upc and stockCount
 * from the stored copy of the item, refreshes the row's quantity text and + button, animates the
 * Add button between full width and zero, and persists through ShoppingListManager. Quantity
 * changes are saved after a 500 ms delay on a Timer. Each new change cancels the earlier timer, so
 * a rapid run of taps ends in one save of the last value. Every change sets needsSync, and
 * increments and decrements log an analytics event when their log key is not blank.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.view.animation.Animation;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.ShoppingListManager$6;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.gui.delegates.ProductDetailsDelegate;
import com.altario.s2g.gui.misc.ResizeButtonAnimation;
import com.altario.util.DataUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ProductQuantityHandler {

    /**
     * The + button is dimmed and disabled when the quantity reaches this value, and a decrement
     * re-enables it.
     */
    private static int maxQuantity = 999;
    /**
     * Drawable alpha, on the 0 to 255 scale, for the + button's normal look.
     */
    private static int fullAlpha = 255;
    /**
     * Alpha for the + button's disabled look, about half opacity.
     */
    private static int dimmedAlpha = 128;
    /**
     * Milliseconds the Add button resize animation takes.
     */
    private static int animationDuration = 500;
    /**
     * Milliseconds before a scheduled quantity save runs.
     */
    private static int updateDelay = 500;
    private Context context;
    /**
     * Timer of the most recently scheduled save. It is replaced on each scheduleTask call and
     * cancelled before a replacement or an item removal.
     */
    public Timer timer;
    public TimerTask pendingTask;
    /**
     * When set, this replaces the default listener that turns the quantity controls off during the
     * resize animation.
     */
    public Animation.AnimationListener animationListener;

    public ProductQuantityHandler(Context context) {
        this.context = context;
    }

//Animate the Add button to the given width
    private void resizeAddButton(final ProductListViewHolder viewHolder, final int size) {
        // Callers pass 0 once an item is on the list, and the full Add-button dimension when its
        // quantity drops to zero.
        ResizeButtonAnimation addAnim = new ResizeButtonAnimation(viewHolder.addToListButton, size);
        addAnim.setDuration(animationDuration);

        // Disable the quantity and +/- buttons while the animation plays
        if(animationListener == null) {
            // A new default listener is made for each animation and captures this viewHolder, so
            // the controls come back on when this row's animation ends.
            addAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    viewHolder.setButtonsEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    viewHolder.setButtonsEnabled(true);
                }
            });
        } else {
            addAnim.setAnimationListener(animationListener);
        }
        viewHolder.addToListButton.startAnimation(addAnim);
    }

    private void logEvent(String category, String action) {
        // Nothing is logged for a blank category. The label is always empty and the value always
        // -1.
        if (!DataUtils.isBlank(category)) {
            final String keyCategory = category;
            final String keyAction = action;
            Logger.getInstance()
                    .logAnalytics(
                            new HashMap<String, Object>() {{
                                put("KeyEventCategory", keyCategory);
                                put("KeyEventAction", keyAction);
                                put("KeyEventLabel", "");
                                put("KeyEventValue", -1);
                            }}
                    );
        }
    }

    /**
     * Cancels any earlier timer first, so a save still waiting is dropped and only the newest task
     * runs after updateDelay. A null task only cancels. A new Timer is needed because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private void scheduleTask(final TimerTask timerTask) {
        DataUtils.cancelTimer(timer);
        if (timerTask != null) {
            timer = new Timer();
            timer.schedule(timerTask, updateDelay);
        }
    }

    /**
     * Delegates straight to insertItemToList.
     */
    public final void addItem(final ProductItem item, long categoryId, ProductListViewHolder viewHolder) {
        insertItemToList(item, categoryId, viewHolder);
    }

    /**
     * The quantity changes in memory and on screen at once, but the save runs updateDelay later.
     * Example: three taps within 500 ms take the quantity from 2 to 5 and schedule three saves.
     * Only the last survives, and it writes 5.
     */
    public final void incrementQuantity(final ProductItem item, final ProductListViewHolder viewHolder, boolean isDetails, final String logKey) {
        item.quantity += 1;
        viewHolder.quantityButton.setText(Integer.toString(item.quantity));
        // Outside the details screen, code, upc and stockCount are refreshed from the stored copy
        // when one exists, before the save.
        if (!isDetails ) {
            ProductItem loadedItem = ShoppingListManager.getInstance().loadProductItem(item);
            if (loadedItem != null) {
                item.setCode(loadedItem.getCode());
                item.upc = loadedItem.upc;
                item.stockCount = loadedItem.stockCount;
            }
        }
        ShoppingListManager.getInstance().needsSync = true;

        //disable the + button if we reach the max limit
        if (item.quantity == maxQuantity) {
            viewHolder.increaseButton.getDrawable().setAlpha(dimmedAlpha);
            viewHolder.increaseButton.setEnabled(false);
        }


        // The task clears pendingTask after saving, so a non-null pendingTask means a save is
        // still waiting.
        pendingTask = new TimerTask() {
            @Override
            public void run() {
                ShoppingListManager.getInstance().saveItem(item);
                pendingTask = null;
            }
        };

        scheduleTask(pendingTask);
        logEvent(logKey, "Quantity");

    }

    /**
     * Handles the minus tap. At quantity 1 the item is removed: on the details screen it is
     * dropped from the manager's items and the screen is closed, while in a list row its quantity
     * becomes 0 and the Add button grows back. Above 1 it decrements and schedules a delayed save,
     * as incrementQuantity does. At 0 or below nothing happens.
     */
    public final void changeQuantity(final ProductItem item, final String oldItemCategoryKey, final boolean fromDetails,
            final ProductDetailsDelegate productDetailsDelegate, final ProductListViewHolder viewHolder, final String logKey) {
        if (item.quantity == 1) {
            ShoppingListManager.getInstance().needsSync = true;

            if (fromDetails) {
                // Cancelling the timer drops any pending delayed save, so that save cannot write
                // the item back after removal.
                DataUtils.cancelTimer(timer);
                ShoppingListManager.getInstance().items.remove(item);
                productDetailsDelegate.onDetailsClosed();
            } else {
                DataUtils.cancelTimer(timer);

                ProductItem loadedItem = ShoppingListManager.getInstance().loadProductItem(item);
                if (loadedItem != null) {
                    item.upc = loadedItem.upc;
                    item.setCode(loadedItem.getCode());
                    item.stockCount = loadedItem.stockCount;
                }
                item.quantity = 0;

                //Animate Add button's resize
                int width = (int) context.getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width);
                resizeAddButton(viewHolder, width);
            }
            ShoppingListManager sl = ShoppingListManager.getInstance();
            // Only items whose getPosition is 2 or 5 take this stored-deletion path. A stockCount
            // of 3 deletes the local row and sends no web call. Any other value is set to 1 and
            // its dirty bit updated, then the web-service delete is sent.
            if (item.getPosition() == 2 || item.getPosition() == 5) {
                ProductItem shoppingListItem = item;
                if (shoppingListItem.stockCount == 3) {
                    ShoppingListManager.deleteItem((ShoppingListItem) shoppingListItem);
                } else {
                    shoppingListItem.stockCount = 1;
                    ApplicationDatabaseAdapter.getInstance().updateDirtyBit(shoppingListItem);
                }

                if (shoppingListItem.stockCount == 1) {
                    WSManagerShoppingListApi.getInstance().deleteProductItem(shoppingListItem, new ShoppingListManager$6(sl));
                }
            }
        // Runs for every removal at quantity 1 and takes the item out of the section keyed by
        // oldItemCategoryKey.
        sl.removeItemFromSection(item, oldItemCategoryKey);
        logEvent(logKey, "Delete");

        } else if (item.quantity > 1) {
            item.quantity -= 1;
            // Re-enables and brightens the + button that incrementQuantity turned off at 999.
            if (item.quantity < maxQuantity) {
                viewHolder.increaseButton.getDrawable().setAlpha(fullAlpha);
                viewHolder.increaseButton.setEnabled(true);
            }
            ProductItem loadedItem = ShoppingListManager.getInstance().loadProductItem(item);
            if (loadedItem != null) {
                item.upc = loadedItem.upc;
                item.setCode(loadedItem.getCode());
                item.stockCount = loadedItem.stockCount;
            }
            ShoppingListManager.getInstance().needsSync = true;

            viewHolder.quantityButton.setText(Integer.toString(item.quantity));

            // Uses the same delayed save as incrementQuantity and replaces any save still waiting.
            pendingTask = new TimerTask() {
                @Override
                public void run() {
                    ShoppingListManager.getInstance().saveItem(item);
                    pendingTask = null;
                }
            };
            scheduleTask(pendingTask);
            logEvent(logKey, "Quantity");
        }

    }


    /**
        This method will restore a quantity from the DB if the item has been previously added and not deleted.
     Otherwise the view is reset to show the Add To List button.
     */
    public final boolean restoreQuantity(ProductItem item, ProductListViewHolder viewHolder) {
        boolean foundQuantity = false;
        ProductItem loadedItem = ShoppingListManager.getInstance().loadProductItem(item);

        //If the item has been deleted, there is no local data in the DB or the user isn't signed in, then show the add button
        if (loadedItem == null || loadedItem.stockCount == 1 || !SignInManager.getInstance().isSignedIn()) {
            // clearAnimation stops any resize that may still be running on this button before its
            // width is set.
            viewHolder.setAddButtonWidth((int) context.getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
            viewHolder.addToListButton.clearAnimation();
            foundQuantity = false;
        } else {
            // Example: for a signed-in user, a stored quantity of 4 with stockCount 2 collapses
            // the Add button, shows 4, copies 4 into item and returns true. A stored quantity of 0
            // still collapses the button and copies upc, but returns false.
            viewHolder.quantityButton.setText(Integer.toString(loadedItem.quantity));
            viewHolder.setAddButtonWidth(0);
            item.upc = loadedItem.upc;
            if (loadedItem.quantity != 0) {
                item.quantity = loadedItem.quantity;
                viewHolder.quantityButton.setText(Integer.toString(item.quantity));
                foundQuantity = true;
            }
        }
        return foundQuantity;
    }


    /**
     * Logs the add-to-list event, except for FeaturedProduct instances, and dispatches an
     * analytics map. For a signed-in user it then merges with the stored copy or adds a new item,
     * and collapses the Add button. For a signed-out user it only calls addProductItem, with no
     * change on screen.
     */
    public final void insertItemToList(final ProductItem item, final long categoryId, ProductListViewHolder viewHolder) {
        StringBuffer sb = new StringBuffer();
        sb.append("<Name>");
        sb.append(item.getName());
        sb.append("</Name>");

        sb.append("<ItemId>");
        sb.append(item.getProductId());
        sb.append("</ItemId>");

        sb.append("<CategoryId>");
        sb.append(item.getTimestamp());
        sb.append("</CategoryId>");

        sb.append("<Source>");
        sb.append(item.getSource());
        sb.append("</Source>");

        sb.append("<ListId>");
        sb.append(DataUtils.getAppPreferences().getString("ShoppingListApiKey", ""));
        sb.append("</ListId>");


        if (!FeaturedProduct.class.isInstance(item)) {
            Logger.getInstance().log(LoggerEventId.ADD_TO_LIST, sb.toString());
        }

        Logger.getInstance().dispatch(new HashMap<String, Object>() {
            {
                put("KeyEventId", LoggerEventId.LOTAME_ADD_TO_LIST);
                put("KeyLotameCategoryId", Long.toString(item.getTimestamp()));
                put("KeyLotameBrandId", item.brand);
            }
        });

        //If user's signed in then save the item
        if (SignInManager.getInstance().isSignedIn()) {
            ProductItem productItem = ShoppingListManager.getInstance().loadProductItem(item);
            if (productItem != null) {  //  item saved in past
                item.upc = productItem.upc;
                item.setCode(productItem.getCode());

                // A stored stockCount of 1 restarts the item at quantity 1 with stockCount 2.
                // Otherwise the stored quantity grows by one, so a stored 3 becomes 4, and the
                // stored stockCount is kept.
                if (productItem.stockCount != 1) {
                    item.quantity = productItem.quantity + 1;
                    item.stockCount = productItem.stockCount;
                } else {
                    item.quantity = 1;
                    item.stockCount = 2;
                }
                ShoppingListManager.getInstance().saveItem(item);
            } else { //New item
                item.quantity = 1;
                // New items go through addProductItem with the category id instead of saveItem.
                ShoppingListManager.getInstance().addProductItem(new Object[]{item, categoryId});
            }

            viewHolder.quantityButton.setText(Integer.toString(item.quantity));
            resizeAddButton(viewHolder, 0);
        } else {
            ShoppingListManager.getInstance().addProductItem(new Object[]{item, categoryId});
        }

        // Set whether or not the user is signed in.
        ShoppingListManager.getInstance().needsSync = true;
    }
}
