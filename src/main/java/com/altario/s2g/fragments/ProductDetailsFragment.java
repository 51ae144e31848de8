/*
 * Shows one product as a page in a view pager, fills its views from a Product, and lets the user
 * add the product to the cart, change its quantity, remove it or pick another size. The host must
 * be a ProductDetailsFragmentActivity: the fragment reads and writes that activity's pager
 * adapter, product list and notes toolbar. Cart state is shared with other pages through the
 * CartManager and ProductManager singletons. The public product field must be set before the view
 * is created. Server results come back as broadcasts, handled by two receivers that are registered
 * in onResume, unregistered in onPause and matched to this page by UPC.
 */
package com.altario.s2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ProductLabel;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.s2g.apis.WSManagerProductApi;
import com.altario.common.views.BackAwareEditText;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.activities.ProductDetailsFragmentActivity;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.SizesArrayAdapter;
import com.altario.s2g.gui.misc.ResizeButtonAnimation;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One pager page for a single product; it is also the click listener for its add, plus, minus and
 * size buttons, so every cart action starts in onClick.
 */
public class ProductDetailsFragment extends Fragment implements Button.OnClickListener {

  // region Fields

  public Product product;
  /**
   * Debounces plus and minus taps. A cancelled java.util.Timer cannot schedule again, so a new
   * Timer is created whenever a delayed update is rescheduled.
   */
  public Timer timer = new Timer();
  /**
   * Host activity, cast in onAttach; the receivers and click handlers use it for pager, toolbar,
   * broadcast and dialog work.
   */
  ProductDetailsFragmentActivity activity;
  /**
   * True when the page was opened from the cart. It turns on the line total view and makes
   * removing the last unit also remove the page from the pager.
   */
  boolean fromCart;
  ProgressBar spinner;
  TextView lineTotalView;
  Resources resources;
  Button sizeButton;
  Button addToCartButton;
  ImageButton plusButton;
  ImageButton minusButton;
  /**
   * Shows product.maxQuantity, which the click handlers use as the quantity in the cart.
   */
  private Button qtyButton;
  /**
   * Progress view shown while an add or a size change is in flight, and hidden again by the
   * matching ready or error broadcast.
   */
  LinearLayout addUpdateProgress;
  LinearLayout addNotesLayout;
  ViewGroup rootView;
  /**
   * Page index read from the arguments; the size dialog uses it as the slot to replace in
   * ProductManager's product list.
   */
  int position;
  /**
   * Both receivers are created on the first onResume and reused on later resumes, so registering
   * them again never builds new objects.
   */
  protected BroadcastReceiver productReceiver;
  protected BroadcastReceiver cartReceiver;
  /**
   * Keeps the label views from being added a second time when the details-ready broadcast arrives
   * again for this page.
   */
  boolean labelsShown;
  /**
   * Each filter holds a single action, assigned in onResume. Check there, not the field name, to
   * see which action it holds.
   */
  private IntentFilter productChangedFilter;
  private IntentFilter productCartFilter;
  private IntentFilter productErrorFilter;
  private IntentFilter cartErrorFilter;
  private IntentFilter cartUpdateFilter;
  private IntentFilter cartRefreshFilter;
  private IntentFilter labelsFilter;
  private IntentFilter nutritionFilter;
  private IntentFilter nutritionReadyFilter;
  /**
   * Set on the first load so the WebView is filled at most once for this fragment instance.
   */
  private boolean nutritionLoaded;

  // endregion

  // region Construction

  public static ProductDetailsFragment newInstance(int position, boolean fromCart) {
    // Arguments are restored by the framework when the fragment is re-created, and onCreate reads
    // them back under these same keys.
    ProductDetailsFragment fragment = new ProductDetailsFragment();
    Bundle args = new Bundle();
    args.putInt("positionKey", position);
    args.putBoolean("fromCartKey", fromCart);
    fragment.setArguments(args);
    return fragment;
  }

  // endregion

  // region Implementation

  ////////////////////////////////////
  //          region Nutrition      //
  ////////////////////////////////////

  private void loadNutritionHtml(Product product) {
    // Only the first call shows the frame and loads product.department into the WebView as UTF-8
    // HTML with an empty base URL. Later calls, such as a second nutrition broadcast, do nothing.
    if (!nutritionLoaded) {
      nutritionLoaded = true;
      ((RelativeLayout) rootView.findViewById(R.id.product_details_nutritional_web_view_frame)).setVisibility(
          View.VISIBLE);
      ((WebView) rootView.findViewById(R.id.product_details_nutritional_web_view)).loadDataWithBaseURL(
          "", product.department, "text/html", "UTF-8", "");
    }
  }

  ////////////////////////////////////
  //          region Lifecycle      //
  ////////////////////////////////////

  @Override
  public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the pager adds the returned view itself.
    rootView = (ViewGroup) inflater.inflate(R.layout.s2g_view_pager_product_slide, container, false);
    resources = getResources();

    TextView name = (TextView) rootView.findViewById(R.id.product_details_name);
    TextView currentPrice = (TextView) rootView.findViewById(R.id.product_details_current_price);
    TextView lineTotalTag = (TextView) rootView.findViewById(R.id.product_details_line_total_tag);
    TextView regularPrice = (TextView) rootView.findViewById(R.id.product_details_regular_price);
    TextView sizeAndUnitPrice = (TextView) rootView.findViewById(R.id.product_details_size_and_unit_price);
    TextView description = (TextView) rootView.findViewById(R.id.product_details_description);
    TextView descriptionTag = (TextView) rootView.findViewById(R.id.product_details_description_tag);
    TextView sku = (TextView) rootView.findViewById(R.id.product_details_sku);
    TextView skuTag = (TextView) rootView.findViewById(R.id.product_details_sku_tag);
    TextView saleTag = (TextView) rootView.findViewById(R.id.product_details_sale_tag);
    TextView saleDescription1 = (TextView) rootView.findViewById(R.id.product_details_sale_description_1);
    TextView saleDescription2 = (TextView) rootView.findViewById(R.id.product_details_sale_description_2);
    TextView saleLimit = (TextView) rootView.findViewById(R.id.product_details_sale_limit_text);
    TextView saleDate = (TextView) rootView.findViewById(R.id.product_details_sale_date_text);
    ImageView saleIcon = (ImageView) rootView.findViewById(R.id.product_details_sale_image);
    ImageView imageView = (ImageView) rootView.findViewById(R.id.product_details_image);
    BackAwareEditText addNotes = (BackAwareEditText) rootView.findViewById(R.id.product_details_add_notes);
    LinearLayout lineTotalLayout = (LinearLayout) rootView.findViewById(R.id.product_line_total_layout);
    RelativeLayout regularPriceLayout = (RelativeLayout) rootView.findViewById(
        R.id.product_details_regular_price_layout);

    ImageView divider1 = (ImageView) rootView.findViewById(R.id.product_details_divider_1);
    ImageView divider2 = (ImageView) rootView.findViewById(R.id.product_details_divider_2);
    ImageView divider3 = (ImageView) rootView.findViewById(R.id.product_details_divider_3);
    // Views the click handlers and receivers change later are kept in fields; the ones only filled
    // here stay local.
    lineTotalView = (TextView) rootView.findViewById(R.id.product_details_line_total);
    sizeButton = (Button) rootView.findViewById(R.id.product_details_size_button);
    plusButton = (ImageButton) rootView.findViewById(R.id.product_details_plus_button);
    minusButton = (ImageButton) rootView.findViewById(R.id.product_details_minus_button);
    qtyButton = (Button) rootView.findViewById(R.id.product_details_qty_button);
    addToCartButton = (Button) rootView.findViewById(R.id.product_details_add_to_cart_button);
    addUpdateProgress = (LinearLayout) rootView.findViewById(R.id.product_details_add_update_button_progress);
    addNotesLayout = (LinearLayout) rootView.findViewById(R.id.product_details_add_notes_layout);
    spinner = (ProgressBar) rootView.findViewById(R.id.product_details_spinner);

    // With no product set, every view keeps its layout default, but the listeners below are still
    // attached.
    if (product != null) {
      // Brand and name are joined by one space, so brand "A" with an empty name gives "A ". The
      // name view is hidden only when both are empty.
      StringBuilder fullName = new StringBuilder();
      if (!DataUtils.isNullOrEmpty(product.brand)) {
        fullName.append(product.brand).append(" ");
      }
      if (!DataUtils.isNullOrEmpty(product.name)) {
        fullName.append(product.name);
      }
      if (!DataUtils.isNullOrEmpty(fullName.toString())) {
        name.setText(fullName.toString());
      } else {
        name.setVisibility(View.GONE);
      }

      // The "large" attribute is loaded with the same drawable as placeholder and error image;
      // when it is empty the image view keeps its layout default.
      if (!DataUtils.isNullOrEmpty(product.attributes.get("large"))) {
        Picasso.with(getActivity())
            .load(product.attributes.get("large"))
            .placeholder(R.drawable.branded_image_coming_soon)
            .error(R.drawable.branded_image_coming_soon)
            .into(imageView, null);
      }

      // The current price text comes from product.imageUrl and is shown in red for featured
      // products.
      if (!DataUtils.isNullOrEmpty(product.imageUrl)) {
        currentPrice.setText(product.imageUrl);
        if (product.featured) {
          currentPrice.setTextColor(Color.RED);
        }
      } else {
        currentPrice.setVisibility(View.GONE);
      }

      // The line total row appears only on cart pages that have a unitOfMeasure value, and every
      // other case hides the whole row.
      if (fromCart && !DataUtils.isNullOrEmpty(product.unitOfMeasure)) {
        lineTotalView.setText(product.unitOfMeasure);
        if (product.featured) {
          lineTotalTag.setTextColor(Color.RED);
          lineTotalView.setTextColor(Color.RED);
        }
      } else {
        lineTotalLayout.setVisibility(View.GONE);
      }

      // Prefills the notes field from quantityLabel; an empty value leaves the layout's hint or
      // text in place.
      if (!DataUtils.isNullOrEmpty(product.quantityLabel)) {
        addNotes.setText(product.quantityLabel);
      }

      // The struck-through regular price appears only when it differs from the current price text.
      // If both are "X", the regular price row is hidden.
      if (!DataUtils.isNullOrEmpty(product.largeImageUrl) && !product.largeImageUrl.equals(product.imageUrl)) {
        regularPrice.setText(product.largeImageUrl);
        regularPrice.setPaintFlags(regularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      } else {
        regularPriceLayout.setVisibility(View.GONE);
      }

      // Hides the tag, the text and the divider together, so no empty section or stray divider
      // remains.
      if (!DataUtils.isNullOrEmpty(product.description)) {
        description.setText(product.description);
      } else {
        descriptionTag.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
      }

      // Same pattern as the description: tag, value and divider are hidden together when there is
      // no UPC.
      if (!DataUtils.isNullOrEmpty(product.upc)) {
        sku.setText(product.upc);
      } else {
        sku.setVisibility(View.GONE);
        skuTag.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE);
      }

      if (!DataUtils.isNullOrEmpty(product.priceText)) {
        saleDescription1.setText(product.priceText);
      } else {
        saleDescription1.setVisibility(View.GONE);
      }

      if (!DataUtils.isNullOrEmpty(product.promoText)) {
        saleDescription2.setText(product.promoText);
      } else {
        saleDescription2.setVisibility(View.GONE);
      }

      if (!DataUtils.isNullOrEmpty(product.pricePerUnit)) {
        saleLimit.setText(product.pricePerUnit);
      } else {
        saleLimit.setVisibility(View.GONE);
      }

      if (!DataUtils.isNullOrEmpty(product.aisle)) {
        saleDate.setText(product.aisle);
      } else {
        saleDate.setVisibility(View.GONE);
      }

      // Hides the sale icon, tag, first divider and label shadow for products that are not
      // featured.
      if (!product.featured) {
        saleIcon.setVisibility(View.GONE);
        saleTag.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        rootView.findViewById(R.id.productDetails_label_shadow).setVisibility(View.GONE);
      }

      // taxable marks a cart update in flight. The click handlers set it when they send an update,
      // and the spinner takes the place of the line total until the ready or error broadcast
      // arrives.
      if (product.taxable) {
        spinner.setVisibility(View.VISIBLE);
        lineTotalView.setVisibility(View.GONE);
      } else {
        spinner.setVisibility(View.GONE);
        lineTotalView.setVisibility(View.VISIBLE);
      }

      // isNew is set by the add button and sponsored by a size change, so a page re-created
      // mid-request shows the progress view again.
      if (product.isNew || product.sponsored) {
        addUpdateProgress.setVisibility(View.VISIBLE);
      } else {
        addUpdateProgress.setVisibility(View.GONE);
      }

      // The size picker needs a non-empty details map, which maps sizes to SKUs. Without that map
      // the button is also disabled; with it, the button is shown only when onSale is true.
      if (product.details != null && !product.details.isEmpty()) {
        if (product.onSale) {
          sizeButton.setText(product.size);
        } else {
          sizeButton.setVisibility(View.GONE);
        }
      } else {
        sizeButton.setEnabled(false);
        sizeButton.setVisibility(View.GONE);
      }

      // Size "A" with thumbnailUrl "B" gives "A  (B)". Either one alone is shown by itself, and
      // with neither the view keeps its layout text.
      if (!DataUtils.isNullOrEmpty(product.size) && !DataUtils.isNullOrEmpty(product.thumbnailUrl)) {
        sizeAndUnitPrice.setText(product.size + "  (" + product.thumbnailUrl + ")");
      } else {
        if (!DataUtils.isNullOrEmpty(product.size)) {
          sizeAndUnitPrice.setText(product.size);
        } else {
          if (!DataUtils.isNullOrEmpty(product.thumbnailUrl)) {
            sizeAndUnitPrice.setText(product.thumbnailUrl);
          }
        }
      }

      if (product.featured) {
        sizeAndUnitPrice.setTextColor(Color.RED);
      }

      // When onSale is true and isNew is false, the quantity controls are set up. When onSale is
      // true and isNew is true, this block leaves the layout defaults alone. When onSale is false,
      // the controls are hidden and the button reads out of stock.
      if (product.onSale) {
        if (!product.isNew) {
          plusButton.setVisibility(View.VISIBLE);
          minusButton.setVisibility(View.VISIBLE);
          qtyButton.setVisibility(View.VISIBLE);

          addToCartButton.setEnabled(true);
          addToCartButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
          addToCartButton.setText(getString(R.string.mcProductCell_quantityButton_default_text));

          // Quantity 0 means the item is not in the cart, so the add button gets its full width
          // and the notes row is hidden. Any other quantity shrinks the button to width 0, which
          // leaves room for the quantity controls.
          if (product.maxQuantity == 0) {
            addToCartButton.getLayoutParams().width = resources.getDimensionPixelSize(
                R.dimen.product_details_add_to_list_width);
            addNotesLayout.setVisibility(View.GONE);
          } else {
            addToCartButton.getLayoutParams().width = 0;
            // At the max_quantity resource value the plus button is disabled and faded with
            // wash_alpha; below it, the button stays enabled at full alpha.
            if (product.maxQuantity == getResources().getInteger(R.integer.max_quantity)) {
              plusButton.setEnabled(false);
              plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
            } else {
              plusButton.setEnabled(true);
              plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
            }
          }
        }
      } else {
        plusButton.setVisibility(View.GONE);
        minusButton.setVisibility(View.GONE);
        qtyButton.setVisibility(View.GONE);
        addNotesLayout.setVisibility(View.GONE);

        addToCartButton.setEnabled(false);
        addToCartButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
        addToCartButton.getLayoutParams().width = resources.getDimensionPixelSize(
            R.dimen.product_details_add_to_list_width);
        addToCartButton.setText(getString(R.string.mcProductCell_quantityButton_outOfStock_text));
      }

      // Runs for every product branch, so the quantity label always matches maxQuantity when the
      // view is created.
      qtyButton.setText(Integer.toString(product.maxQuantity));
    }

    addToCartButton.setOnClickListener(this);
    plusButton.setOnClickListener(this);
    minusButton.setOnClickListener(this);
    sizeButton.setOnClickListener(this);
    // Focus gained without a tap still goes through the click handler, so the notes toolbar opens
    // either way.
    addNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          v.performClick();
        }
      }
    });
    addNotes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hands this page's notes field to the activity. The activity hides its ad layout, shows
        // the notes toolbar and becomes the keyboard delegate for the field.
        ProductDetailsFragmentActivity current = activity;
        BackAwareEditText notes = (BackAwareEditText) v;
        current.adLayout.setVisibility(View.GONE);
        current.notesToolbar.setVisibility(View.VISIBLE);
        current.notesEditText = notes;
        current.notesEditText.setKeyboardDelegate(current);
      }
    });

    return rootView;
  }

  @Override
  public final void onAttach(Activity current) {
    super.onAttach(current);
    // The cast fails with ClassCastException if any other activity hosts this fragment.
    activity = (ProductDetailsFragmentActivity) current;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, as when the constructor is used directly, position stays 0 and fromCart
    // stays false.
    Bundle args = getArguments();
    if (args != null) {
      position = args.getInt("positionKey");
      fromCart = args.getBoolean("fromCartKey");
    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    // productReceiver handles details-ready, nutrition-ready and cart add, update and delete ready
    // actions. Which actions reach it depends on the filters registered below.
    if (productReceiver == null) {
      productReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals(BusinessConstants.pmProductDetailsReady)) {

            Product product = ProductDetailsFragment.this.product;
            // Every page gets the broadcast, but only the page whose UPC matches ProductManager's
            // selected product copies the detail fields into its own product.
            if (product.upc.equalsIgnoreCase(ProductManager.getInstance().selectedProduct.upc)) {

              product.labels = ProductManager.getInstance().selectedProduct.labels;
              product.expirationDate = ProductManager.getInstance().selectedProduct.expirationDate;
              product.validFrom = ProductManager.getInstance().selectedProduct.validFrom;
              product.validTo = ProductManager.getInstance().selectedProduct.validTo;
              product.available = ProductManager.getInstance().selectedProduct.available;

              Product d = product;

              // Labels are built once. Each label adds a text view for its text and one for its
              // color when those are non-empty.
              if (!labelsShown && d.labels != null && !d.labels.isEmpty()) {
                labelsShown = true;
                LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.product_details_labels_layout);
                layout.setVisibility(View.VISIBLE);
                int i = 0;
                for (ProductLabel label : d.labels) {
                  if (!DataUtils.isNullOrEmpty(label.text)) {
                    TextView textView = new TextView(activity);
                    textView.setText(label.text);
                    textView.setTextSize(resources.getInteger(R.integer.product_details_labelTag_textSize));
                    layout.addView(textView);
                  }
                  if (!DataUtils.isNullOrEmpty(label.color)) {
                    TextView color = new TextView(activity);
                    color.setText(label.color);
                    color.setTextColor(Color.BLACK);
                    layout.addView(color);
                  }
                  // A 1 px separator goes between labels only, never after the last one, so three
                  // labels give two separators.
                  if (i < d.labels.size() - 1) {
                    View separator = new View(activity);
                    separator.setPadding(
                        resources.getInteger(R.integer.product_details_separator_leftRightPadding),
                        resources.getInteger(R.integer.product_details_separator_topBottomPadding),
                        resources.getInteger(R.integer.product_details_separator_leftRightPadding),
                        resources.getInteger(R.integer.product_details_separator_topBottomPadding));
                    layout.addView(separator, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1));
                  }
                  i++;
                }

                // The manufacturer tag appears when at least one of the three fields below has a
                // value. All of this runs only for products with labels, because it sits inside
                // the labels block.
                if (!DataUtils.isNullOrEmpty(d.expirationDate) || !DataUtils.isNullOrEmpty(d.validFrom) ||
                    !DataUtils.isNullOrEmpty(d.validTo)) {
                  rootView.findViewById(R.id.product_details_manufacturer_info_tag).setVisibility(View.VISIBLE);
                }

                if (!DataUtils.isNullOrEmpty(d.expirationDate)) {
                  TextView name = (TextView) rootView.findViewById(R.id.product_details_manufacturer_name);
                  name.setVisibility(View.VISIBLE);
                  name.setText(d.expirationDate);
                }

                if (!DataUtils.isNullOrEmpty(d.validFrom)) {
                  TextView address = (TextView) rootView.findViewById(R.id.product_details_manufacturer_address);
                  address.setVisibility(View.VISIBLE);
                  address.setText(d.validFrom);
                }

                if (!DataUtils.isNullOrEmpty(d.validTo)) {
                  TextView phone = (TextView) rootView.findViewById(R.id.product_details_manufacturer_phone);
                  phone.setVisibility(View.VISIBLE);
                  phone.setText(d.validTo);
                }
              }

              // Nutrition HTML already on the product is shown at once. Otherwise it is fetched,
              // unless the product has no nutrition id in its extras.
              if (!DataUtils.isNullOrEmpty(ProductDetailsFragment.this.product.department)) {
                loadNutritionHtml(ProductDetailsFragment.this.product);
              } else if (DataUtils.isNullOrEmpty(ProductDetailsFragment.this.product.extras.get("product.nutrition.id")) &&
                  DataUtils.isNullOrEmpty(
                      ProductDetailsFragment.this.product.extras.get("nutrition")) || !DataUtils.isNullOrEmpty(
                  ProductDetailsFragment.this.product.department)) {
                // The condition above parses as (both extras empty) || department non-empty. The
                // department case was already taken by the first branch, so this branch means the
                // product has no nutrition key and only the fourth divider is shown.
                rootView.findViewById(R.id.product_details_divider_4).setVisibility(View.VISIBLE);
              } else {
                // The "nutrition" extra is preferred over "product.nutrition.id" when both keys
                // exist; the product itself is passed along so the result can be matched to it.
                Object[] params;
                if (ProductDetailsFragment.this.product.extras.containsKey("nutrition")) {
                  params = new Object[]{ProductDetailsFragment.this.product.extras.get("nutrition"),
                      ProductDetailsFragment.this.product};
                } else {
                  params = new Object[]{ProductDetailsFragment.this.product.extras.get("product.nutrition.id"),
                      ProductDetailsFragment.this.product};
                }
                ProductManager manager = ProductManager.getInstance();
                // The call is recorded with ServicesApiEntryManager as pending before the
                // nutrition request is sent, and the same params go to both.
                ServicesApiEntryManager.getInstance().setPendingCall(
                    new MethodInfo(manager.getClass().getCanonicalName(), ProductManager.instance,
                        DataUtils.getCallerMethodName(),
                        params));
                WSManagerProductApi.getInstance()
                    .fetchProductNutritional(manager, params, DataUtils.getAuthToken("authorization.token"),
                        "application/vnd.altario.product-nutrition+html");
              }
            }
          } else if (intent.getAction().equals(BusinessConstants.pmProductNutritionalReady)) {
            // The nutrition result is matched by UPC, stored in department, and loaded only when
            // it is non-empty.
            Product nutritionalProduct = (Product) intent.getSerializableExtra("ExtraProductNutritional");
            if (ProductDetailsFragment.this.product.upc.equalsIgnoreCase(nutritionalProduct.upc)) {
              ProductDetailsFragment.this.product.department = nutritionalProduct.department;
              if (!DataUtils.isNullOrEmpty(ProductDetailsFragment.this.product.department)) {
                loadNutritionHtml(ProductDetailsFragment.this.product);
              }
            }
          } else if (intent.getAction().equals(BusinessConstants.cmAddProductToCartReady)) {
            // Sticky broadcasts are removed once handled, so registering again on the next resume
            // does not deliver the same result twice.
            activity.removeStickyBroadcast(intent);
            Product product = (Product) intent.getSerializableExtra("ExtraProduct");
            if (product.upc.equalsIgnoreCase(ProductDetailsFragment.this.product.upc)) {
              if (fromCart) {
                spinner.setVisibility(View.GONE);
                lineTotalView.setVisibility(View.VISIBLE);
                lineTotalView.setText(ProductDetailsFragment.this.product.unitOfMeasure);
              }
              addUpdateProgress.setVisibility(View.GONE);
              // Over 500 ms the add button shrinks to width 0, showing the quantity controls, and
              // the notes row appears when the animation ends.
              ResizeButtonAnimation animation = new ResizeButtonAnimation(addToCartButton, 0);
              animation.setDuration(500);
              animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                  addNotesLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
              });
              addToCartButton.startAnimation(animation);
            }
            // Runs for every page, matched or not. A pending size-swap flag is cleared and the
            // pager is refreshed so pages are rebuilt for the new SKU.
            if (CartManager.getInstance().removingProduct) {
              CartManager.getInstance().removingProduct = false;
              activity.pagerAdapter.notifyDataSetChanged();
            }
          } else if (intent.getAction().equals(BusinessConstants.cmUpdateProductReady)) {
            // An update result only changes the view on cart pages, where the spinner gives way to
            // the refreshed line total.
            activity.removeStickyBroadcast(intent);
            Product product = (Product) intent.getSerializableExtra("ExtraProduct");
            if (fromCart && product.upc.equalsIgnoreCase(ProductDetailsFragment.this.product.upc)) {
              spinner.setVisibility(View.GONE);
              lineTotalView.setVisibility(View.VISIBLE);
              lineTotalView.setText(ProductDetailsFragment.this.product.unitOfMeasure);
            }
          } else if (intent.getAction().equals(BusinessConstants.cmDeleteProductReady)) {
            // Any delete result rebuilds the pager's pages, so a removed cart entry drops out of
            // view.
            activity.removeStickyBroadcast(intent);
            activity.pagerAdapter.notifyDataSetChanged();
          }
        }
      };
    }

    if (cartReceiver == null) {
      cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

          // Errors for product details get no handling on this page.
          if (intent.getAction().equals(BusinessConstants.pmProductDetailsError)) {
            // Product detail errors are not handled here.

          } else if (intent.getAction().equals(BusinessConstants.cmAddProductToCartError)) {
            // On an add failure only the progress view is cleared; quantity and cart map changes
            // made in onClick are left as they are.
            activity.removeStickyBroadcast(intent);
            Product product = (Product) intent.getSerializableExtra("ExtraProduct");
            if (product.upc.equalsIgnoreCase(ProductDetailsFragment.this.product.upc)) {
              addUpdateProgress.setVisibility(View.GONE);
            }
          } else if (intent.getAction().equals(BusinessConstants.cmDeleteProductError)) {
            activity.removeStickyBroadcast(intent);
            Product product = (Product) intent.getSerializableExtra("ExtraProduct");
            // lastProduct and totalProducts are recorded when the minus button removes a page from
            // the cart pager. A delete error for that product restores the page.
            if (ProductManager.getInstance().lastProduct != null) {
              if (product.upc.equalsIgnoreCase(ProductManager.getInstance().lastProduct.upc)) {
                if (activity.getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
                  // Reinserts the removed product at its old pager index, but only when the
                  // activity was opened from the cart.
                  activity.products.add(ProductManager.getInstance().totalProducts, ProductManager.getInstance().lastProduct);
                  activity.pagerAdapter.notifyDataSetChanged();
                }
                addUpdateProgress.setVisibility(View.GONE);
                ActivityUtil.dismissProgress(activity);
                ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
                // A default cart-update message is used when the broadcast carries no error
                // message.
                if (errorMessage == null) {
                  errorMessage = new ErrorMessage();
                  errorMessage.message = activity.getString(R.string.message_cartUpdateError);
                }
                activity.showAlert(errorMessage.message, null);
              }
            } else {
              // With no recorded product, the progress view is cleared, and cart pages show the
              // line total again in place of the spinner.
              addUpdateProgress.setVisibility(View.GONE);
              if (fromCart) {
                lineTotalView.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
              }
            }
          } else if (intent.getAction().equals(BusinessConstants.cmUpdateProductError)) {
            // An update failure restores the line total on cart pages and shows the error, or the
            // default message, for the matching product.
            activity.removeStickyBroadcast(intent);
            Product product = (Product) intent.getSerializableExtra("ExtraProduct");
            if (product.upc.equalsIgnoreCase(ProductDetailsFragment.this.product.upc)) {
              if (fromCart) {
                spinner.setVisibility(View.GONE);
                lineTotalView.setVisibility(View.VISIBLE);
              }
              ActivityUtil.dismissProgress(activity);
              ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
              if (errorMessage == null) {
                errorMessage = new ErrorMessage();
                errorMessage.message = activity.getString(R.string.message_cartUpdateError);
              }
              activity.showAlert(errorMessage.message, null);
            }
          }
        }
      };
    }

    // Action-to-filter mapping: pmProductDetailsError, cmDeleteProductError,
    // cmAddProductToCartError and cmUpdateProductError go to cartReceiver.
    // pmProductNutritionalReady, cmAddProductToCartReady, cmUpdateProductReady,
    // cmDeleteProductReady and pmProductDetailsReady go to productReceiver.
    if (cartUpdateFilter == null) {
      cartUpdateFilter = new IntentFilter(BusinessConstants.pmProductDetailsError);
    }

    if (nutritionFilter == null) {
      nutritionFilter = new IntentFilter(BusinessConstants.cmDeleteProductError);
    }

    if (nutritionReadyFilter == null) {
      nutritionReadyFilter = new IntentFilter(BusinessConstants.pmProductNutritionalReady);
    }

    if (productChangedFilter == null) {
      productChangedFilter = new IntentFilter(BusinessConstants.cmAddProductToCartReady);
    }

    if (productCartFilter == null) {
      productCartFilter = new IntentFilter(BusinessConstants.cmAddProductToCartError);
    }

    if (productErrorFilter == null) {
      productErrorFilter = new IntentFilter(BusinessConstants.cmUpdateProductReady);
    }

    if (cartErrorFilter == null) {
      cartErrorFilter = new IntentFilter(BusinessConstants.cmUpdateProductError);
    }

    if (cartRefreshFilter == null) {
      cartRefreshFilter = new IntentFilter(BusinessConstants.cmDeleteProductReady);
    }

    if (labelsFilter == null) {
      labelsFilter = new IntentFilter(BusinessConstants.pmProductDetailsReady);
    }

    // Each registerReceiver call adds one filter to the same receiver object. onPause unregisters
    // both receivers, so all their filters stop together.
    activity.registerReceiver(productReceiver, labelsFilter);

    activity.registerReceiver(cartReceiver, cartUpdateFilter);
    activity.registerReceiver(productReceiver, nutritionReadyFilter);
    activity.registerReceiver(productReceiver, productChangedFilter);
    activity.registerReceiver(cartReceiver, productCartFilter);
    activity.registerReceiver(productReceiver, productErrorFilter);
    activity.registerReceiver(cartReceiver, cartErrorFilter);
    activity.registerReceiver(productReceiver, cartRefreshFilter);
    activity.registerReceiver(cartReceiver, nutritionFilter);

    // The page-view path is the activity's "GAEventPath" extra plus "/" and the UPC, so "X" and
    // UPC "123" give "X/123". It is logged as a page view and dispatched with the chain id.
    if (activity.getIntent().hasExtra("GAEventPath")) {
      if (product != null) {
        StringBuilder eventPath = new StringBuilder((String) getActivity().getIntent().getExtras().get("GAEventPath"));
        eventPath.append("/").append(product.upc);

        Logger.getInstance().logPageView(eventPath.toString());

        final StringBuilder builder = new StringBuilder();
        builder.append(eventPath.toString());
        Logger.getInstance().dispatch(
            new HashMap<String, Object>() {{
              put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
              put("KeyLotameScreenName", builder.toString());
              put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
            }}
        );
      }
    }
  }

  @Override
  public final void onPause() {
    super.onPause();

    // Pairs with the registration in onResume, so paused pages in the pager do not act on cart
    // broadcasts.
    ActivityUtil.unregisterReceiver(activity, productReceiver);
    ActivityUtil.unregisterReceiver(activity, cartReceiver);
  }

  /**
   * Dispatches on which of the four buttons was tapped. Each button's branch updates the product,
   * the shared cart state and the view, then sends its request to CartManager.
   */
  public void onClick(View view) {
    if (view == addToCartButton) {
      final String x = product.upc;
      // The host intent must carry an "ActivityContent" extra; its value picks the analytics
      // category logged for the add.
      if (activity.getIntent().getExtras().get("ActivityContent").equals("ProductDetailsById")) {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
          put("KeyEventCategory", "Browse Category");
          put("KeyEventAction", "Add to Cart");
          put("KeyEventLabel", x);
          put("KeyEventValue", -1);
        }});
      } else if (activity.getIntent().getExtras().get("ActivityContent").equals("ProductDetailsBySku")) {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
          put("KeyEventCategory", "Search");
          put("KeyEventAction", "Add to Cart");
          put("KeyEventLabel", x);
          put("KeyEventValue", -1);
        }});
      } else if (activity.getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSearch")) {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
          put("KeyEventCategory", "Search");
          put("KeyEventAction", "Add to Cart");
          put("KeyEventLabel", x);
          put("KeyEventValue", -1);
        }});
      } else if (activity.getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSpecials")) {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
          put("KeyEventCategory", "Browse Specials");
          put("KeyEventAction", "Add to Cart");
          put("KeyEventLabel", x);
          put("KeyEventValue", -1);
        }});
      } else if (activity.getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")) {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
          put("KeyEventCategory", "Advertisement");
          put("KeyEventAction", "Add to Cart");
          put("KeyEventLabel", x);
          put("KeyEventValue", -1);
        }});

        // For ad landing pages, a tagged string is also logged with the store's pseudo id, the
        // current query, the ad origin extra and product.price under the ProductId tag.
        StringBuilder eventBuilder = new StringBuilder();
        eventBuilder.append("<PseudoStoreId>").append(StoreManager.getInstance().selectedStore.pseudoStoreId).append(
            "</PseudoStoreId>");
        eventBuilder.append("<Keywords>").append(ProductManager.getInstance().query).append("</Keywords>");
        eventBuilder.append("<AdOrigin>").append(activity.getIntent().getExtras().get("ad_origin_key"))
            .append("</AdOrigin>");
        eventBuilder.append("<ProductId>").append(product.price).append(
            "</ProductId>");

        Logger.getInstance().log(LoggerEventId.MCOMM_PLP_ADD, eventBuilder.toString());
      }

      Logger.getInstance().dispatch(
          new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_ADD_TO_CART);
            put("KeyLotameCategoryId", product.category);
            put("KeyLotameBrandId", product.brand);
          }}
      );

      activity.navBarCartBtnProgress.setVisibility(View.VISIBLE);

      // isNew marks the add as in flight; onCreateView uses it to show the progress view and to
      // skip the quantity setup if the page is rebuilt.
      product.isNew = true;

      addUpdateProgress.setVisibility(View.VISIBLE);

      // An add always starts at quantity 1, and the request below sends the same 1.
      product.maxQuantity = 1;
      qtyButton.setText(Integer.toString(product.maxQuantity));

      // Tells CartManager that the cart summary must be refreshed, and the nav bar progress shows
      // meanwhile.
      CartManager.getInstance().summaryPending = true;

      // During a size swap the product is not put into the local cart map here. Otherwise it joins
      // its category's list, and a new list is created for a category seen for the first time.
      if (!CartManager.getInstance().removingProduct) {
        if (CartManager.getInstance().cart.productsByCategory.containsKey(product.category)) {
          CartManager.getInstance().cart.productsByCategory.get(product.category).add(product);
        } else {
          ArrayList products = new ArrayList<Product>();
          products.add(product);
          CartManager.getInstance().cart.productsByCategory.put(product.category, products);
        }
      }

      // pendingProductRequests goes up by one for each request sent to CartManager.
      CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
      CartManager.getInstance()
          .addProduct(new Object[]{DataUtils.getServiceUrl("cart"), product, 1});
    } else if (view == minusButton) {

      activity.navBarCartBtnProgress.setVisibility(View.VISIBLE);

      CartManager.getInstance().summaryPending = true;

      // Above 2 the decrease is debounced like the plus button; from 2 to 1 the update is sent at
      // once, and from 1 the item is removed.
      if (product.maxQuantity > 2) {
        final String x = product.upc;
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
          put("KeyEventCategory", "Shopping Cart");
          put("KeyEventAction", "Decrease Quantity");
          put("KeyEventLabel", x);
          put("KeyEventValue", -1);
        }});
        product.maxQuantity = product.maxQuantity - 1;
        qtyButton.setText(Integer.toString(product.maxQuantity));
        // Any decrease leaves the quantity below the limit, so the plus button is enabled again.
        if (product.maxQuantity < getResources().getInteger(R.integer.max_quantity)) {
          plusButton.setEnabled(true);
          plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
        }
        // On cart pages the spinner replaces the line total until the update broadcast arrives.
        if (fromCart) {
          product.taxable = true;
          lineTotalView.setVisibility(View.GONE);
          spinner.setVisibility(View.VISIBLE);
        }
        // checked is true once the last debounced update has been sent. The first tap of a new
        // burst clears it and counts one pending request, and later taps within 500 ms count
        // nothing. So taps to 5, 4, 3 in quick succession send one update, for 3.
        if (product.checked) {
          product.checked = false;
          CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
        }
        // Cancels any update still waiting, so only the latest quantity is sent 500 ms after the
        // last tap.
        timer.cancel();
        timer.purge();
        timer = new Timer();
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            product.checked = true;
            CartManager.getInstance()
                .updateProduct(new Object[]{product.extras.get("self"), product, product.maxQuantity});
          }
        }, 500);
      } else if (product.maxQuantity == 2) {
        // Going from 2 to 1 sends the update immediately, without the delay.
        final String x = product.upc;
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
          put("KeyEventCategory", "Shopping Cart");
          put("KeyEventAction", "Decrease Quantity");
          put("KeyEventLabel", x);
          put("KeyEventValue", -1);
        }});
        product.maxQuantity = product.maxQuantity - 1;
        qtyButton.setText(Integer.toString(product.maxQuantity));
        if (fromCart) {
          product.taxable = true;
          lineTotalView.setVisibility(View.GONE);
          spinner.setVisibility(View.VISIBLE);
        }
        // If checked is false, a cancelled delayed update had already counted a pending request,
        // so that count is reused here rather than counted again.
        timer.cancel();
        timer.purge();
        if (product.checked) {
          CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
        } else {
          product.checked = true;
        }
        CartManager.getInstance()
            .updateProduct(new Object[]{product.extras.get("self"), product, product.maxQuantity});
      } else if (product.maxQuantity == 1) {
        // Removing the last unit works differently on cart pages and other pages.
        final String x = product.upc;
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
          put("KeyEventCategory", "Shopping Cart");
          put("KeyEventAction", "Remove Item");
          put("KeyEventLabel", x);
          put("KeyEventValue", -1);
        }});
        // On cart pages removal is immediate: quantity becomes 0 and the remove request goes out
        // before the local map is changed.
        if (fromCart) {
          product.maxQuantity = 0;

          CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
          CartManager.getInstance()
              .removeProduct(new Object[]{product.extras.get("self"), product});
          // This product's entry is removed from its category. The category key is dropped when this product is
          // its only entry, so no empty list is left behind.
          if (CartManager.getInstance().cart.productsByCategory.get(product.category).size() > 1) {
            CartManager.getInstance().cart.productsByCategory.get(product.category).remove(product);
          } else {
            CartManager.getInstance().cart.productsByCategory.remove(product.category);
          }

          // Clears the fetched detail fields, so they are filled again if the product is re-added.
          product.department = null;
          product.labels = null;
          product.validFrom = null;
          product.expirationDate = null;
          product.validTo = null;
          product.available = false;

          // The page is taken out of the activity's list, and its index and product are kept for
          // restoring on a delete error. The activity finishes when no pages are left.
          if (activity.getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
            ProductManager.getInstance().lastProduct = product;
            ProductManager.getInstance().totalProducts = activity.viewPager.getCurrentItem();
            activity.products.remove(activity.viewPager.getCurrentItem());
            activity.productCount = activity.products.size();
            activity.pagerAdapter.notifyDataSetChanged();
            if (activity.pagerAdapter.getCount() == 0) {
              activity.finish();
            }
          }

          // The cart is unlocked when any remaining product has onSale set, and locked when none
          // has, including when the cart is empty.
          boolean onSale = false;
          for (String key : CartManager.getInstance().cart.productsByCategory.keySet()) {
            for (Product product : CartManager.getInstance().cart.productsByCategory.get(key)) {
              if (product.onSale) {
                onSale = true;
              }
            }
          }
          if (onSale) {
            CartManager.getInstance().cart.locked = false;
          } else {
            CartManager.getInstance().cart.locked = true;
          }
        } else {
          // Elsewhere the buttons are disabled while the add button grows back to row width over
          // 500 ms. The cart changes are made when the animation ends.
          addToCartButton.setEnabled(false);
          minusButton.setEnabled(false);
          plusButton.setEnabled(false);
          ResizeButtonAnimation animation = new ResizeButtonAnimation(addToCartButton,
              resources.getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
          animation.setDuration(500);
          animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              // Every entry in the product's category list with the same SKU is removed from the
              // local cart, and then the remove request is counted and sent.
              product.maxQuantity = 0;
              for (int i = 0; i < CartManager.getInstance().cart.productsByCategory.get(product.category).size(); i++) {
                if (CartManager.getInstance().cart.productsByCategory.get(product.category).get(i).sku.equals(product.sku)) {
                  CartManager.getInstance().cart.productsByCategory.get(product.category).remove(i);
                }
              }
              CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
              CartManager.getInstance()
                  .removeProduct(new Object[]{product.extras.get("self"), product});

              product.department = null;
              product.labels = null;
              product.validFrom = null;
              product.expirationDate = null;
              product.validTo = null;
              product.available = false;

              // When facetValues holds an entry for this SKU, that entry replaces the extras of
              // this product in ProductManager's product list.
              if (ProductManager.getInstance().facetValues.containsKey(product.sku) &&
                  ProductManager.getInstance().products != null &&
                  !ProductManager.getInstance().products.isEmpty()) {
                ProductManager.getInstance().products.get(ProductManager.getInstance().products.indexOf(product)).extras = ProductManager.getInstance().facetValues.get(
                    product.sku);
              }

              // Controls are enabled again only after the removal work, so taps during the
              // animation cannot act on the item.
              addToCartButton.setEnabled(true);
              minusButton.setEnabled(true);
              plusButton.setEnabled(true);

              addNotesLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
          });
          addToCartButton.startAnimation(animation);
        }
      }
    } else if (view == plusButton) {

      // Each tap raises the quantity by one and shares the debounce and pending-count handling
      // described for the minus button.
      final String x = product.upc;
      Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
        put("KeyEventCategory", "Shopping Cart");
        put("KeyEventAction", "Increase Quantity");
        put("KeyEventLabel", x);
        put("KeyEventValue", -1);
      }});

      activity.navBarCartBtnProgress.setVisibility(View.VISIBLE);

      CartManager.getInstance().summaryPending = true;

      product.maxQuantity = product.maxQuantity + 1;
      qtyButton.setText(Integer.toString(product.maxQuantity));

      // Reaching the max_quantity resource disables and fades the plus button; the minus button
      // turns it on again.
      if (product.maxQuantity == getResources().getInteger(R.integer.max_quantity)) {
        plusButton.setEnabled(false);
        plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
      }
      if (fromCart) {
        product.taxable = true;
        lineTotalView.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
      }
      if (product.checked) {
        product.checked = false;
        CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
      }
      timer.cancel();
      timer.purge();
      timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          product.checked = true;
          CartManager.getInstance()
              .updateProduct(new Object[]{product.extras.get("self"), product, product.maxQuantity});
        }
      }, 500);
    } else if (view == sizeButton) {
      final SizesArrayAdapter adapter;
      // details maps each size to its SKU, and its keys are the choices offered.
      final ArrayList<String> sizes = new ArrayList<String>(product.details.keySet());
      if (fromCart) {
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,
            android.R.layout.select_dialog_singlechoice, sizes);
        arrayAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

        // The current size is preselected; getPosition returns -1 when it is absent, and then no
        // item is checked.
        new AlertDialog.Builder(activity).setSingleChoiceItems(arrayAdapter,
            arrayAdapter.getPosition(product.size), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {

            // An item already in the cart changes size by removing the current SKU.
            // removingProduct is set so the add ready handler can refresh the pager afterwards.
            if (product.maxQuantity > 0) {

              activity.navBarCartBtnProgress.setVisibility(View.VISIBLE);

              CartManager.getInstance().summaryPending = true;

              addUpdateProgress.setVisibility(View.VISIBLE);

              product.taxable = true;
              lineTotalView.setVisibility(View.GONE);
              spinner.setVisibility(View.VISIBLE);
              product.sponsored = true;

              CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;

              Product p = product;
              String size = arrayAdapter.getItem((((AlertDialog) dialog)).getListView().getCheckedItemPosition());
              String sku = product.details.get(arrayAdapter.getItem(
                  (((AlertDialog) dialog)).getListView().getCheckedItemPosition()));

              // The old size is kept in previousCategory and the old SKU in previousProductKey
              // before the product is changed.
              CartManager.getInstance().previousCategory = p.size;
              CartManager.getInstance().previousProductKey = p.sku;
              CartManager.getInstance().removingProduct = true;

              p.size = size;
              p.sku = sku;

              sizeButton.setText(p.size);

              CartManager.getInstance()
                  .removeProduct(new Object[]{p.extras.get("self"), p});

            } else {
              // An item not in the cart just takes the chosen size and SKU locally, and no request
              // is sent.
              product.size = arrayAdapter.getItem((((AlertDialog) dialog)).getListView().getCheckedItemPosition());
              product.sku = product.details.get(arrayAdapter.getItem(
                  (((AlertDialog) dialog)).getListView().getCheckedItemPosition()));
              sizeButton.setText(product.size);
            }
            dialog.dismiss();
          }
        }).create().show();
      } else {
        // Outside the cart, choosing a size replaces this page's product in ProductManager's list
        // at the fragment's position.
        adapter = new SizesArrayAdapter(activity, sizes, product.details, product.size);
        new AlertDialog.Builder(activity).setAdapter(adapter, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            adapter.selectedSize = adapter.sizes.get(which);
            boolean newSize = true;
            // An item already in the cart with the chosen SKU is used for the page. The break
            // leaves only the inner loop, so later categories are still scanned.
            for (String key : CartManager.getInstance().cart.productsByCategory.keySet()) {
              for (Product item : CartManager.getInstance().cart.productsByCategory.get(key)) {
                if (item.sku.equals(product.details.get(adapter.selectedSize))) {
                  newSize = false;
                  ProductManager.getInstance().products.set(position, item);
                  break;
                }
              }
            }
            // With no cart entry for the chosen SKU, a copy of the product with the new size and
            // SKU and quantity 0 is used.
            if (newSize) {
              Product p = new Product(product);
              p.size = adapter.selectedSize;
              p.sku = product.details.get(adapter.selectedSize);
              p.maxQuantity = 0;
              ProductManager.getInstance().products.set(position, p);
            }
            // Refreshes the pager so the page is rebuilt from the replaced product.
            activity.pagerAdapter.notifyDataSetChanged();
            dialog.dismiss();
          }
        }).create().show();
      }
    }
  }

  // endregion
}
