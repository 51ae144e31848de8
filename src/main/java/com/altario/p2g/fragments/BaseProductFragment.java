/*
 * Shows one product's details in a fragment and lets the user add it to a list or change its
 * quantity. onCreateView reads the product, source screen and category id from the arguments
 * bundle, then createView inflates the layout, caches its views and puts the list controls into a
 * ProductListViewHolder that the quantity handler updates. onResume logs a page load, replays a
 * pending add after sign-in, then binds the name and details, and that binding also attaches the
 * click listeners. onClick sends taps to the add, increment or change-quantity paths and logs
 * analytics, while onPause applies any quantity change still pending.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.p2g.gui.misc.QuantityHandlerView;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Registers itself as the click listener for the add, plus and minus buttons inside
 * bindProductDetails, so those taps reach onClick only after a product has been bound on resume.
 */
public abstract class BaseProductFragment extends Fragment implements View.OnClickListener {

    protected TextView brandNameView;
    protected TextView nameView;
    protected TextView descriptionView;
    protected TextView saleInfoView;
    protected TextView priceLabelView;
    protected TextView notInStoreView;
    protected TextView previewLabelView;

    protected QuantityHandlerView quantityHandlerView;

    protected Button quantityButton;
    protected Button addToListButton;

    protected ImageButton minusButton;
    protected ImageButton plusButton;

    protected ImageView productImage;
    protected ImageView labelShadowView;

    protected TextView  unitPriceText;
    protected TextView  storeNameText;

    /**
     * Holds the same button and view instances as the fields below, so anything the quantity
     * handler changes through it shows up directly on this screen.
     */
    protected ProductListViewHolder productViewHolder;

    /**
     * Null entries are skipped, so callers can pass views that findViewById returned as null
     * without checking each one.
     */
    protected static void hideViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Filled from the arguments bundle in onCreateView, together with the two fields below.
     */
    protected ProductItem productItem;
    /**
     * Compared against SHOPPING_LIST and AD_LANDING_PAGE to pick analytics labels and the add
     * path; a null value makes onClick and addToList throw on the equals call.
     */
    protected ProductDetailsEnum sourceScreen;
    protected long categoryId;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final  Bundle savedInstanceState) {
        // getArguments must be non-null and hold the keys "product", "fromScreen" and
        // "categoryId"; getLong returns 0 when the category id is absent.
        this.productItem= (ProductItem)getArguments().getSerializable("product");
        this.sourceScreen = (ProductDetailsEnum)getArguments().getSerializable("fromScreen");
        categoryId = getArguments().getLong("categoryId");

        return this.createView(inflater, container);
    }

    /**
     * Inflates with attachToRoot false so the fragment manager attaches the view; an override must
     * still set the fields that onClick, onPause and the bind methods use.
     */
    protected ViewGroup createView(final LayoutInflater inflater, final ViewGroup container) {

        ViewGroup parent= (ViewGroup) inflater.inflate(R.layout.p2g_product_fragment_layout, container, false);

        brandNameView=(TextView)parent.findViewById(R.id.productDetails_brand_name);
        nameView=(TextView)parent.findViewById(R.id.productDetails_name);
        descriptionView=(TextView)parent.findViewById(R.id.productDetails_Description);
        saleInfoView=(TextView)parent.findViewById(R.id.productDetails_saleInformation);
        priceLabelView = (TextView)parent.findViewById(R.id.productDetails_price_label);
        notInStoreView=(TextView) parent.findViewById(R.id.productDetails_product_is_not_in_store);

        minusButton=(ImageButton)parent.findViewById(R.id.product_details_minus_button);
        plusButton=(ImageButton)parent.findViewById(R.id.product_details_plus_button);
        quantityHandlerView=(QuantityHandlerView)parent.findViewById(R.id.productRow_buttons);
        labelShadowView=(ImageView) parent.findViewById(R.id.productDetails_label_shadow);
        previewLabelView=(TextView)parent.findViewById(R.id.productDetails_preview_label);
        productImage=(ImageView)parent.findViewById(R.id.productDetails_productImage);
        addToListButton = (Button)parent.findViewById(R.id.productDetails_addToListButton);
        quantityButton = (Button)parent.findViewById(R.id.product_details_qty_button);


        // The holder is created only here, so it exists from view creation onward and is replaced
        // whenever the view is recreated.
        productViewHolder = new ProductListViewHolder();
        productViewHolder.addToListButton= addToListButton;
        productViewHolder.quantityButton= quantityButton;
        productViewHolder.decreaseButton=minusButton;
        productViewHolder.increaseButton=plusButton;
        productViewHolder.quantityHandlerView=quantityHandlerView;

        return parent;
    }

    /**
     * Declared final so subclasses keep this order: page-load log, sign-in replay, then binding.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // The page-load event is not logged while the activity is finishing.
        if (!getActivity().isFinishing()) {
            Logger logger = Logger.getInstance();
            StringBuilder params = new StringBuilder();
            params.append("<Name>").append(CircularItemFragment.class.getSimpleName()).append("</Name>");
            logger.log(LoggerEventId.PAGE_LOAD, params.toString());
        }

        if (SignInManager.getInstance().resumeAfterSignIn) {
            // The flag is cleared before the replay, so the add runs once per sign-in.
            SignInManager.getInstance().resumeAfterSignIn = false;

            // Check if the same product is in the special manager.
            if (SpecialsListManager.getInstance().productItem != null
                    && productItem.getProductId() == SpecialsListManager.getInstance().productItem.getProductId()) {
                SpecialsListManager.getInstance().productItem = null;
            }
            // Replays the add through onClick, the same path a user tap takes.
            this.addToListButton.performClick();
        }
        if(this.productItem!=null)
        {
            this.bindProductDetails();
            this.bindProductName();
        }
    }

    /**
     * Declared final so subclasses cannot skip the flush below.
     */
    @Override
    public final void onPause() {
        //make sure current quantity is saved.
        if(this.quantityHandlerView.getQuantityHandler().pendingTask!=null) {
            // Runs the pending quantity task now and then cancels its timer, so a change still
            // waiting on that timer is applied rather than dropped.
            this.quantityHandlerView.getQuantityHandler().pendingTask.run();
            DataUtils.cancelTimer(this.quantityHandlerView.getQuantityHandler().timer);
        }
        super.onPause();
    }

    @Override
    public void onClick(final View source) {
        // The add button is matched by reference, while plus and minus are matched by view id.
        if (source == addToListButton) {
            this.addToList();
        } else if (source.getId() == R.id.product_details_plus_button) {
            // Both branches log the action "Quantity" with value -1; only the non-shopping-list
            // event carries an empty label key.
            if (sourceScreen.equals(ProductDetailsEnum.SHOPPING_LIST)) {
                Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                    put("KeyEventCategory", "Shopping List Details");
                    put("KeyEventAction", "Quantity");
                    put("KeyEventValue", -1);
                }});
            } else {
                Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                    put("KeyEventCategory", "Product Detail");
                    put("KeyEventAction", "Quantity");
                    put("KeyEventLabel", "");
                    put("KeyEventValue", -1);
                }});
            }
            ProductItem productItem=this.productItem;
            quantityHandlerView.getQuantityHandler().incrementQuantity(productItem, productViewHolder, isShoppingList(), "");
        } else if (source.getId() == R.id.product_details_minus_button) {
            // At a quantity of 1 or less, a minus tap on the shopping-list screen is logged as
            // "Delete"; on other screens it is still logged as "Quantity". In every case the tap
            // goes to changeQuantity below.
            if (productItem.quantity <= 1) {
                if (sourceScreen.equals(ProductDetailsEnum.SHOPPING_LIST)) {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Shopping List Details");
                        put("KeyEventAction", "Delete");
                        put("KeyEventValue", -1);
                    }});
                } else {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Product Detail");
                        put("KeyEventAction", "Quantity");
                        put("KeyEventLabel", "");
                        put("KeyEventValue", -1);
                    }});
                }
            } else {
                if (sourceScreen.equals(ProductDetailsEnum.SHOPPING_LIST)) {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Shopping List Details");
                        put("KeyEventAction", "Quantity");
                        put("KeyEventValue", -1);
                    }});
                } else {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Product Detail");
                        put("KeyEventAction", "Quantity");
                        put("KeyEventLabel", "");
                        put("KeyEventValue", -1);
                    }});
                }
            }
            ProductItem productItem=this.productItem;
            // Passes the section name looked up from the product's category id and the fragment
            // tagged "parent" cast to ProductDetailsBaseFragment; a fragment with that tag of
            // another type throws ClassCastException, and a missing one is passed as null.
            quantityHandlerView.getQuantityHandler().changeQuantity(productItem,
                    ShoppingListManager.getInstance().getSectionName(productItem.getCategoryId()),
                    isShoppingList(),(ProductDetailsBaseFragment)getActivity()
                            .getSupportFragmentManager().findFragmentByTag("parent") ,productViewHolder, "");
        }
    }

    /**
     * Loads the string held in productItem.size into productImage, showing the placeholder while
     * it loads and on error; a blank value leaves the image unchanged.
     */
    protected final void loadProductImage() {
         if (!DataUtils.isBlank(productItem.size)) {
             Picasso.with(getActivity()).load(productItem.size).placeholder(R.drawable.branded_image_coming_soon).error(R.drawable.branded_image_coming_soon).into(productImage,null);
         }
     }
     /**
      * restoreQuantity sets the holder's controls from the product's current quantity.
      */
     protected final void updateQuantityHandler() {
         productViewHolder.quantityHandlerView.getQuantityHandler().restoreQuantity(productItem,productViewHolder);
     }

    protected final boolean isShoppingList(){
        return sourceScreen.equals(ProductDetailsEnum.SHOPPING_LIST);
    }

    protected void bindProductName(){
        nameView.setText(productItem.getName());
    }

    /**
     * A blank note hides saleInfoView; otherwise the note text goes into descriptionView.
     */
    protected void bindProductDetails(){
        if(DataUtils.isBlank(productItem.getNote())){
            this.saleInfoView.setVisibility(View.GONE);
        }else{
            this.descriptionView.setText(productItem.getNote());
        }
        this.updateQuantityHandler();
        // For example, a quantity of 998 keeps plus enabled at full alpha 255, while 999 or more
        // dims it to 128 of 255 and disables it.
        if (productItem.quantity<999){
            this.plusButton.getDrawable().setAlpha(255);
            this.plusButton.setEnabled(true);
        }else{
            // Maximum quantity reached: dim and disable the plus button.
            this.plusButton.getDrawable().setAlpha(128);
            this.plusButton.setEnabled(false);
        }

        // Listeners are attached here, so each resume that binds a product sets them again.
        this.addToListButton.setOnClickListener(this);
        this.minusButton.setOnClickListener(this);
        this.plusButton.setOnClickListener(this);
    }

    /**
     * Only the width field of the existing layout params changes, and the view uses it on its next
     * layout pass.
     */
    protected final void collapseAddToListButton(){
        this.addToListButton.getLayoutParams().width=0;
    }

    protected void addToList(){
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "Product Detail");
            put("KeyEventAction", "Add to List");
            put("KeyEventLabel", "");
            put("KeyEventValue", -1);

        }});

        // Uses the selected store's id and falls back to the configured "DefaultPseudoStoreID"
        // when no store is selected.
        String storeId = StoreManager.getInstance().selectedStore != null ? StoreManager.getInstance().selectedStore.storeId :
                ConfigurationManager.getInstance().getConfigValue("DefaultPseudoStoreID");

        // From the ad landing page, the add logs PLP_ADD with the store id, the campaign and
        // origin taken from the activity's intent extras, which must be non-null, and the product
        // id, then calls insertItemToList. Other screens call addItem instead.
        if (sourceScreen.equals(ProductDetailsEnum.AD_LANDING_PAGE)) {
            StringBuilder addAnalyticParams = new StringBuilder();
            addAnalyticParams.append("<PseudoStoreId>").append(storeId).append("</PseudoStoreId>");
            addAnalyticParams.append("<AdCampaignID>").append(
                    this.getActivity().getIntent().getExtras().get("acid_key")).append("</AdCampaignID>");
            addAnalyticParams.append("<AdOrigin>").append(
                    this.getActivity().getIntent().getExtras().get("ad_origin_key")).append("</AdOrigin>");
            addAnalyticParams.append("<ProductId>").append(productItem.getProductId()).append("</ProductId>");
            Logger.getInstance().log(LoggerEventId.PLP_ADD, addAnalyticParams.toString());
            quantityHandlerView.getQuantityHandler().insertItemToList(this.productItem, categoryId,productViewHolder);
        }else{
            quantityHandlerView.getQuantityHandler().addItem(this.productItem, categoryId,productViewHolder);
        }
    }
}
