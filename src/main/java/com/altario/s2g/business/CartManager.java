/*
 * Keeps the app-wide shopping cart in one lazily created instance. Each request method registers a
 * MethodInfo pending call with ServicesApiEntryManager, then asks WSManagerCartApi to call the
 * cart service, passing this object as the CartDelegate that receives the reply. Callbacks pop the
 * pending call on success or ordinary failure. On 401 they leave it in place, cancel the polling
 * timer and request authorization. Results are stored on the shared cart, flattened into products
 * and announced by broadcast Intents, some sticky. A 30-second timer polls the summary, and
 * pendingProductRequests with needsResync decide whether product callbacks end in a reload or a
 * summary request.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.s2g.apis.WSManagerCartApi;
import com.altario.access.webservice.s2g.callback.CartDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class contains the shopping cart product list.
 */
public class CartManager implements CartDelegate
{
    /**
     * Shared instance, created on the first getInstance call; request methods pass it into each
     * MethodInfo as the target of the pending call.
     */
    public static CartManager instance;

    private CartManager()
    {
    }

    /**
     * Replaced by a fresh Timer on every restartTimer call, because a cancelled Timer cannot
     * schedule new tasks.
     */
    private Timer timer = new Timer();

    /**
     * Application context captured when the instance is built; every result and error broadcast
     * goes through it.
     */
    private Context context = DataUtils.getAppContext();

    public boolean summaryPending = false;

    /**
     * Number of summary requests sent but not yet answered; onCartSummary decrements it on every
     * reply and acts on the result only once it is back to zero, so overlapping replies produce
     * one update.
     */
    private int pendingSummaryRequests = 0;

    /**
     * Consecutive failed timed summary polls; reset by any successful summary and wrapped back to
     * zero on the fourth failure.
     */
    public int summaryErrorCount = 0;

    public static CartManager getInstance()
    {
        // Not synchronized, so the first call is expected before any concurrent use.
        if (instance == null)
        {
            instance = new CartManager();
        }
        return instance;
    }

    public ShoppingCart cart = new ShoppingCart();

    /**
     * Flattened, sorted view of cart.productsByCategory, rebuilt by rebuildProductList; stays null
     * until the first rebuild, and onShoppingCart uses that null to tell a first load from a
     * reload.
     */
    public ArrayList<Product> products;

    /**
     * Product requests still awaiting a callback; this class only decrements it, in the product
     * callbacks, and when it reaches zero they start either a background reload or a summary
     * request. The polling timer also skips its summary while it is nonzero.
     */
    public int pendingProductRequests = 0;

    public boolean updating;

    public String previousCategory;

    public String previousProductKey;

    /**
     * Set when a product callback gets 205; once no product requests remain, it turns the usual
     * summary request into a background loadCart, and a successful background load clears it.
     */
    private boolean needsResync = false;

    /**
     * Marks a remove-and-re-add sequence in progress; onProductUpdated, onCartProduct and the
     * error paths read and clear it.
     */
    public boolean removingProduct;

    /**
     * params[0] must be a Boolean. true means a background refresh and ends in
     * cmBackgroundCartProductsReady; false marks the cart as updating and ends in cmCartProductsReady. The params
     * are stored in the pending call so the same request can be replayed.
     */
    public void loadCart(Object[] params)
    {
        Boolean refreshing = (Boolean) params[0];
        if (!refreshing)
        {
            updating = true;
        }
        MethodInfo methodCall = new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), params);
        ServicesApiEntryManager.getInstance().setPendingCall(methodCall);
        // With no cart service URL configured, the call goes straight to the error branch of
        // onShoppingCart with code -1. That pops the pending call, clears updating and broadcasts
        // cmCartProductsError.
        if (!DataUtils.isBlank(DataUtils.getServiceUrl("cart")))
        {
            WSManagerCartApi.getInstance().getCart(this, DataUtils.getServiceUrl("cart"), DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.grocery-list+json", refreshing);
        }
        else
        {
            onShoppingCart(null, null, -1, refreshing);
        }
    }

    public void restartTimer()
    {
        // Cancelling and purging first guarantees only one polling task is scheduled, however
        // often restartTimer is called.
        timer.cancel();
        timer.purge();
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer thread; passing true marks the summary as timed, and polling
                // pauses while product requests are outstanding so it cannot interleave with them.
                if (pendingProductRequests == 0)
                {
                    requestCartSummary(new Object[]{true});
                }
                // Rescheduling from inside the task makes the poll repeat every 30 seconds until
                // cancelTimer is called; the running task finishes even though its own Timer is
                // cancelled.
                restartTimer();
            }
        }, 30000);
    }

    public void requestCartSummary(Object... params)
    {
        // A blank cart URL stops polling altogether instead of sending a request.
        if (!DataUtils.isBlank(DataUtils.getServiceUrl("cart")))
        {
            // params[0] is true for timed polls; it comes back unchanged as isTimedEvent in
            // onCartSummary.
            Boolean refreshing = (Boolean) params[0];
            pendingSummaryRequests++;
            MethodInfo methodCall = new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), params);
            ServicesApiEntryManager.getInstance().setPendingCall(methodCall);
            WSManagerCartApi.getInstance().getCartSummary(this, DataUtils.getServiceUrl("cart"), DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.grocery-list-summary+json", refreshing);
        }
        else
        {
            cancelTimer();
        }
    }

    public void cancelTimer()
    {
        timer.cancel();
        timer.purge();
    }

    public void requestCheckout()
    {
        MethodInfo methodCall = new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), null);
        ServicesApiEntryManager.getInstance().setPendingCall(methodCall);
        // The substitutions URL is read from the cart's attributes, so a cart must already be
        // loaded. The reply arrives in onSubstitutions.
        WSManagerCartApi.getInstance().getSubstitutions(this, cart.attributes.get("substitutions"), DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.checkout+json");
    }

    public void requestComments()
    {
        MethodInfo methodCall = new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), null);
        ServicesApiEntryManager.getInstance().setPendingCall(methodCall);
        // The comments URL likewise comes from the loaded cart's attributes.
        WSManagerCartApi.getInstance().getComments(this, cart.attributes.get("comments"), DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.comments+json");
    }

    public void removeProduct(Object[] params)
    {
        MethodInfo methodCall = new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), params);
        ServicesApiEntryManager.getInstance().setPendingCall(methodCall);
        WSManagerCartApi.getInstance().deleteProduct(this, params, DataUtils.getAuthToken("authorization.token"));
    }

    /**
     * params is the cart URL, the Product and the quantity, as onProductUpdated builds it when
     * re-adding a product; the array is handed to the API unchanged.
     */
    public void addProduct(Object... params)
    {
        MethodInfo methodCall = new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), params);
        ServicesApiEntryManager.getInstance().setPendingCall(methodCall);
        WSManagerCartApi.getInstance().addOrUpdateProduct(this, params, DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.grocery-item+json", "application/vnd.altario.grocery-item+json");
    }

    public void updateProduct(Object[] params)
    {
        MethodInfo methodCall = new MethodInfo(this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), params);
        ServicesApiEntryManager.getInstance().setPendingCall(methodCall);
        WSManagerCartApi.getInstance().updateProductQuantity(this, params, DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.grocery-item+json", "application/vnd.altario.grocery-item+json");
    }

    private void rebuildProductList()
    {
        ArrayList<String> categories;
        // The existing list is cleared and refilled rather than replaced, so code holding a
        // reference to products sees the new contents.
        if (products == null)
        {
            products = new ArrayList<Product>();
        }
        products.clear();
        categories = new ArrayList<String>(cart.productsByCategory.keySet());
        // Category order is case-insensitive; for example, "dairy", "Bakery", "Produce" become
        // Bakery, dairy, Produce.
        Collections.sort(categories, String.CASE_INSENSITIVE_ORDER);
        for (String category : categories)
        {
            // Sorts each category's list in place using Product's natural ordering, so the cart's
            // own lists end up sorted too.
            Collections.sort(cart.productsByCategory.get(category));
            products.addAll(cart.productsByCategory.get(category));
        }
    }

    @Override
    public void onShoppingCart(ShoppingCart cart, ErrorMessage error, int response_code, Boolean refreshing)
    {
        if (response_code == 200)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            updating = false;
            boolean saleActive = false;
            // On a reload, display details the cart response does not carry are copied from the
            // previous product with the same sku. The nested scan costs one comparison per old
            // product for each new product.
            if (this.products != null)
            {
                for (String key : cart.productsByCategory.keySet())
                {
                    for (Product product : cart.productsByCategory.get(key))
                    {
                        if (product.onSale)
                        {
                            saleActive = true;
                        }
                        for (Product oldProduct : products)
                        {
                            if (product.sku.equals(oldProduct.sku))
                            {
                                // Every matched product also has taxable cleared.
                                product.taxable = false;
                                product.thumbnail = oldProduct.thumbnail;
                                product.image = oldProduct.image;
                                product.thumbnailBitmap = oldProduct.thumbnailBitmap;
                                product.department = oldProduct.department;
                                product.aisle = oldProduct.aisle;
                                product.priceText = oldProduct.priceText;
                                product.promoText = oldProduct.promoText;
                                product.pricePerUnit = oldProduct.pricePerUnit;
                                product.weightText = oldProduct.weightText;
                                product.expirationDate = oldProduct.expirationDate;
                                product.validFrom = oldProduct.validFrom;
                                product.validTo = oldProduct.validTo;
                            }
                        }
                    }
                }
            }
            else
            {
                for (String key : cart.productsByCategory.keySet())
                {
                    for (Product product : cart.productsByCategory.get(key))
                    {
                        if (product.onSale)
                        {
                            saleActive = true;
                        }
                    }
                }
            }
            // The cart is unlocked when at least one product is on sale and locked otherwise.
            if (saleActive)
            {
                cart.locked = false;
            }
            else
            {
                cart.locked = true;
            }
            // The new cart replaces the old one before rebuilding, so products reflects the
            // server's contents.
            this.cart = cart;
            rebuildProductList();
            if (refreshing)
            {
                // A background refresh broadcasts, and clears needsResync and summaryPending, only
                // when no product requests are outstanding; otherwise the cart is replaced
                // silently.
                if (pendingProductRequests == 0)
                {
                    needsResync = false;
                    summaryPending = false;
                    context.sendBroadcast(new Intent(BusinessConstants.cmBackgroundCartProductsReady));
                }
            }
            else
            {
                context.sendBroadcast(new Intent(BusinessConstants.cmCartProductsReady));
            }
        }
        else
        {
            Intent intent = new Intent(BusinessConstants.cmCartProductsError);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);

            // updating stays set on 401 because the pending call is kept for after authorization.
            if (response_code == 401)
            {
                CartManager.getInstance().cancelTimer();
                ServicesApiEntryManager.getInstance().requestAuthorization();
            }
            else
            {
                ServicesApiEntryManager.getInstance().popPendingCall();
                updating = false;
                context.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onCartProduct(Product p, ErrorMessage error, int response_code)
    {
        // Decremented on every reply, including 401, and the trailing block at the end of this
        // method also runs for every code.
        pendingProductRequests--;
        if (response_code == 201)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            // For a re-add after removal, the list is rebuilt and the flag cleared here.
            if (removingProduct)
            {
                p.taxable = false;
                p.sponsored = false;
                rebuildProductList();
                removingProduct = false;
            }
            else
            {
                p.isNew = false;
            }
            Intent intent = new Intent(BusinessConstants.cmAddProductToCartReady);
            intent.putExtra("ExtraProduct", p);
            // Sticky, so a receiver registered after the reply still gets the latest product.
            context.sendStickyBroadcast(intent);
        }
        else if (response_code == 205)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            // 205 asks for a full resync, which starts once the last outstanding product request
            // has returned.
            needsResync = true;
            Intent intent = new Intent(BusinessConstants.cmAddProductToCartReady);
            intent.putExtra("ExtraProduct", p);
            context.sendBroadcast(intent);
        }
        else
        {
            Intent intent = new Intent(BusinessConstants.cmAddProductToCartError);
            intent.putExtra("ExtraProduct", p);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);

            if (response_code == 401)
            {
                CartManager.getInstance().cancelTimer();
                ServicesApiEntryManager.getInstance().requestAuthorization();
            }
            else
            {
                ServicesApiEntryManager.getInstance().popPendingCall();
                // A failed add is rolled back by taking the product out of its category list, if
                // that category exists, and resetting its flags with maxQuantity 0.
                if (cart.productsByCategory.get(p.category) != null)
                {
                    cart.productsByCategory.get(p.category).remove(p);
                }
                p.taxable = false;
                p.sponsored = false;
                p.maxQuantity = 0;
                p.isNew = false;
                removingProduct = false;
                context.sendStickyBroadcast(intent);
            }
        }
        // When the last product request returns, a pending resync triggers a background reload;
        // otherwise only the summary is refreshed.
        if (pendingProductRequests == 0 && needsResync)
        {
            loadCart(new Object[]{true});
        }
        else if (pendingProductRequests == 0)
        {
            requestCartSummary(new Object[]{false});
        }
    }

    @Override
    public void onCartUpdated(int response_code)
    {
        if (response_code == 204)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            // 204 means the cart was emptied. Categories are cleared, the summary is re-requested
            // to show the empty totals, and cmEmptyCartReady is broadcast.
            cart.productsByCategory.clear();
            requestCartSummary(new Object[]{false});
            Intent intent = new Intent(BusinessConstants.cmEmptyCartReady);
            context.sendBroadcast(intent);
        }
        else if (response_code == 401)
        {
            CartManager.getInstance().cancelTimer();
            ServicesApiEntryManager.getInstance().requestAuthorization();
        }
        else
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            Intent intent = new Intent(BusinessConstants.cmEmptyCartError);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onProductAdded(Product p, ErrorMessage error, int response_code)
    {
        pendingProductRequests--;
        if (response_code == 200)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            // maxQuantity holds the requested quantity. On success it becomes the confirmed
            // quantity, and on failure it reverts to it. For example, quantity 2 and maxQuantity 5
            // give quantity 5 after a 200, or maxQuantity 2 after an error.
            p.quantity = p.maxQuantity;
            p.taxable = false;
            Intent intent = new Intent(BusinessConstants.cmUpdateProductReady);
            intent.putExtra("ExtraProduct", p);
            context.sendStickyBroadcast(intent);
        }
        else if (response_code == 205)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            // 205 sends no broadcast; the resync reload below carries the new state.
            needsResync = true;
        }
        else
        {
            Intent intent = new Intent(BusinessConstants.cmUpdateProductError);
            intent.putExtra("ExtraProduct", p);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);

            if (response_code == 401)
            {
                CartManager.getInstance().cancelTimer();
                ServicesApiEntryManager.getInstance().requestAuthorization();
            }
            else
            {
                ServicesApiEntryManager.getInstance().popPendingCall();
                p.maxQuantity = p.quantity;
                p.taxable = false;
                context.sendStickyBroadcast(intent);
            }
        }
        if (pendingProductRequests == 0 && needsResync)
        {
            loadCart(new Object[]{true});
        }
        else if (pendingProductRequests == 0)
        {
            requestCartSummary(new Object[]{false});
        }
    }

    @Override
    public void onProductUpdated(Product p, ErrorMessage error, int response_code)
    {
        // During a remove-and-re-add, the counter is not decremented on entry: a 204 leads to
        // addProduct, and the error branch decrements it instead.
        if (!removingProduct)
        {
            pendingProductRequests--;
        }
        if (response_code == 204)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            if (removingProduct)
            {
                // Re-adds the same product to the cart URL with its maxQuantity.
                addProduct(new Object[]{DataUtils.getServiceUrl("cart"), p, p.maxQuantity});
            }
            else
            {
                if (pendingProductRequests == 0)
                {
                    requestCartSummary(new Object[]{false});
                }

                Intent intent = new Intent(BusinessConstants.cmDeleteProductReady);
                context.sendStickyBroadcast(intent);
            }
        }
        else if (response_code == 205)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            needsResync = true;
            // Unlike the other callbacks, the resync starts right here, and only when no product
            // requests remain.
            if (pendingProductRequests == 0)
            {
                loadCart(new Object[]{true});
            }
        }
        else
        {

            Intent intent = new Intent(BusinessConstants.cmDeleteProductError);
            intent.putExtra("ExtraProduct", p);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);

            if (response_code == 401)
            {
                CartManager.getInstance().cancelTimer();
                ServicesApiEntryManager.getInstance().requestAuthorization();
            }
            else
            {
                ServicesApiEntryManager.getInstance().popPendingCall();
                // Restore submitted items to the list.
                if (removingProduct)
                {
                    pendingProductRequests--;
                    p.sponsored = false;
                    // Restores size and sku from previousCategory and previousProductKey, as they
                    // stand.
                    p.size = this.previousCategory;
                    p.sku = this.previousProductKey;
                    removingProduct = false;
                }
                else
                {
                    if (cart.productsByCategory.containsKey(p.category))
                    {
                        // Reinserts the product at its sortOrder; sortOrder must lie between 0 and
                        // the list size, or add throws IndexOutOfBoundsException. A category
                        // missing from the map is recreated with the product alone.
                        cart.productsByCategory.get(p.category).add(p.sortOrder, p);
                    }
                    else
                    {
                        cart.productsByCategory.put(p.category, new ArrayList<Product>());
                        cart.productsByCategory.get(p.category).add(p);
                    }
                    p.maxQuantity = 1;
                }
                rebuildProductList();
                // The category extra tells receivers which section the product was restored into.
                intent.putExtra("DeletedProductCategory", p.category);
                context.sendStickyBroadcast(intent);
                if (pendingProductRequests == 0 && needsResync)
                {
                    loadCart(new Object[]{true});
                }
                else if (pendingProductRequests == 0)
                {
                    requestCartSummary(new Object[]{false});
                }
            }
        }
    }

    @Override
    public void onCartItemKey(String text, ErrorMessage error, int response_code)
    {
        if (response_code == 200)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            // The returned text is stored as cart.cartId, and cmCartCommentsReady is broadcast.
            cart.cartId = text;
            context.sendBroadcast(new Intent(BusinessConstants.cmCartCommentsReady));
        }
        else if (response_code == 401)
        {
            CartManager.getInstance().cancelTimer();
            ServicesApiEntryManager.getInstance().requestAuthorization();
        }
        else
        {
            Intent intent = new Intent(BusinessConstants.cmCartCommentsError);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);
            ServicesApiEntryManager.getInstance().popPendingCall();
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onCartSummary(CartSummary summary, ErrorMessage error, int response_code, Boolean isTimedEvent)
    {
        if (response_code == 200)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            pendingSummaryRequests--;
            summaryErrorCount = 0;
            // Only the last outstanding reply is acted on, so earlier overlapping replies just
            // decrement the counter.
            if (pendingSummaryRequests == 0)
            {
                summaryPending = false;
                if (isTimedEvent)
                {
                    // For a timed poll, the first summary triggers a foreground load, and any
                    // later change in the subtotal string triggers a background one. For example,
                    // "$12.40" to "$15.10" calls loadCart(true), while an unchanged subtotal loads
                    // nothing.
                    if (this.cart.summary == null)
                    {
                        loadCart(new Object[]{false});
                    }
                    else if (!this.cart.summary.subtotal.equals(summary.subtotal))
                    {
                        loadCart(new Object[]{true});
                    }
                }
                else
                {
                    // For a non-timed summary, a "$0.00" subtotal with exactly one category other
                    // than "Requested Items" clears that category locally.
                    if (summary.subtotal.equalsIgnoreCase("$0.00") && this.cart.productsByCategory.size() == 1 && !this.cart.productsByCategory.containsKey("Requested Items"))
                    {
                        this.cart.productsByCategory.clear();
                    }
                }
                this.cart.summary = summary;
                context.sendBroadcast(new Intent(BusinessConstants.cmCartSummaryReady));
            }
        }
        else
        {
            pendingSummaryRequests--;
            summaryPending = false;
            Intent intent = new Intent(BusinessConstants.cmCartSummaryError);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);
            if (response_code != 401)
            {
                ServicesApiEntryManager.getInstance().popPendingCall();
                if (isTimedEvent)
                {
                    summaryErrorCount = summaryErrorCount + 1;
                    // After four consecutive timed failures, the error broadcast carries
                    // cartSummaryErrorCounter true and the count starts over. The first three
                    // failures carry false. Non-timed failures carry no such extra.
                    if (summaryErrorCount == 4)
                    {
                        summaryErrorCount = 0;
                        intent.putExtra("cartSummaryErrorCounter", true);
                    }
                    else
                    {
                        intent.putExtra("cartSummaryErrorCounter", false);
                    }
                }

                // The error is broadcast only when no other summary request is still outstanding.
                if (pendingSummaryRequests == 0)
                {
                    context.sendBroadcast(intent);
                }
            }
            else
            {
                CartManager.getInstance().cancelTimer();
                ServicesApiEntryManager.getInstance().requestAuthorization();
            }
        }
    }

    @Override
    public void onCartError(ErrorMessage error, int response_code)
    {
        // 204 only pops the pending call; nothing is broadcast.
        if (response_code == 204)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
        }
        else
        {
            Intent intent = new Intent(BusinessConstants.cmPutCartSubstitutionsError);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);
            if (response_code != 401)
            {
                ServicesApiEntryManager.getInstance().popPendingCall();
                context.sendBroadcast(intent);
            }
            else
            {
                CartManager.getInstance().cancelTimer();
                ServicesApiEntryManager.getInstance().requestAuthorization();
            }
        }
    }

    @Override
    public void onCartRefreshError(ErrorMessage error, int response_code)
    {
        // 204 broadcasts cmCartPutCommentsReady; other codes broadcast cmCartPutCommentsError,
        // except 401.
        if (response_code == 204)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            context.sendBroadcast(new Intent(BusinessConstants.cmCartPutCommentsReady));
        }
        else
        {
            Intent intent = new Intent(BusinessConstants.cmCartPutCommentsError);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);
            if (response_code != 401)
            {
                ServicesApiEntryManager.getInstance().popPendingCall();
                context.sendBroadcast(intent);
            }
            else
            {
                CartManager.getInstance().cancelTimer();
                ServicesApiEntryManager.getInstance().requestAuthorization();
            }
        }
    }

    @Override
    public void onSubstitutions(CartSubstitutions substitutions, ErrorMessage error, int response_code)
    {
        if (response_code == 200)
        {
            ServicesApiEntryManager.getInstance().popPendingCall();
            cart.substitutions = substitutions;
            context.sendBroadcast(new Intent(BusinessConstants.cmCartSubstitutionsReady));
        }
        else
        {
            // Failures broadcast the same action as success, with the error extras added. Before
            // that, cart.substitutions is set to a fallback that disallows substitutions and
            // carries the localized policy error message.
            Intent intent = new Intent(BusinessConstants.cmCartSubstitutionsReady);
            intent.putExtra("Error code", response_code);
            intent.putExtra("Error Message", error);

            if (response_code == 401)
            {
                CartManager.getInstance().cancelTimer();
                ServicesApiEntryManager.getInstance().requestAuthorization();
            }
            else
            {
                ServicesApiEntryManager.getInstance().popPendingCall();
                CartSubstitutions subst = new CartSubstitutions();
                subst.allowSubstitutions = false;
                subst.message = context.getResources().getString(R.string.cartScreen_substitutionsPolicy_error);
                cart.substitutions = subst;
                context.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onAuthenticationError(ErrorMessage error, int response_code)
    {
        // Handling is passed entirely to ServicesApiEntryManager.
        ServicesApiEntryManager.getInstance().onAuthenticationError(error, response_code);
    }
}
