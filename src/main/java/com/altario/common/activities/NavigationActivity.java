/*
 * Base activity for screens that share a left navigation drawer and a toolbar of shortcut buttons.
 * onCreate inflates the common layout, places the subclass layout in its stub, then calls
 * initNavigationControls, which wires the drawer and its toggle, picks the menu fragment from the
 * "OnShop2Grow" preference and tints and hooks up the toolbar buttons. The drawer toggle is
 * created there, so it must run before onConfigurationChanged, onPostCreate and the drawer
 * callbacks use it. Shopping-list taps pass through checkShoppingListAvailability, which requires
 * a selected store and a sign-in. Scan requests use the scan type as the request code, and
 * onActivityResult uses that code to return the result to the matching menu fragment.
 */
package com.altario.common.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.AddTextItemActivity;
import com.altario.p2g.activities.ProductScanActivity;
import com.altario.p2g.activities.ShoppingListActivity;
import com.altario.p2g.activities.callback.ScanNavigationCallback;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.PlanningMenuFragment;
import com.altario.p2g.fragments.RegisterFragment;
import com.altario.s2g.activities.ScanActivity;
import com.altario.s2g.fragments.ShoppingMenuFragment;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.TintUtils;

import java.util.Timer;

public abstract class NavigationActivity extends BaseActivity
    implements DrawerLayout.DrawerListener, View.OnClickListener, ScanNavigationCallback {

  /**
   * Scan types are also used as request codes for ScanActivity, so onActivityResult can tell the
   * two scans apart by request code alone.
   */
  public static final int SCAN_PRODUCTS_SKU = 0x0;
  public static final int SCAN_FSN = 0x1;
  protected Toolbar toolbar;

  public RelativeLayout navBarCartBtn;
  public TextView navBarCartBtnText;
  public RelativeLayout navBarCartBtnProgress;

  public ImageButton navBarShoppingListBtn;
  public ImageButton navBarSearchBtn;
  public ImageButton navBarScanBtn;
  public ImageButton navBarAddBtn;
  /**
   * Any drawer touch, nav button click or pause cancels this timer.
   */
  public Timer scrollTimer;
  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;

  /**
   * Return 0 to keep the stub empty and show only the common layout.
   */
  public abstract int getLayoutResourceId();

  public void initNavigationControls() {

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerLayout.setDrawerListener(this);

    // Returning false only watches the touch, so the drawer still handles it as usual.
    drawerLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        DataUtils.cancelTimer(scrollTimer);
        return false;
      }
    });

    // With the flag off, the planning menu fragment is placed in the drawer. With it on, the
    // shopping menu fragment is used, and onDrawerOpened and onActivityResult find that fragment
    // by its simple class name as its tag.
    boolean isOnShop2Grow = DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false);
    if (!isOnShop2Grow) {
      openFragment(R.id.menu_container, new PlanningMenuFragment(), true, PlanningMenuFragment.class.getSimpleName());
    } else {
      openFragment(R.id.menu_container, new ShoppingMenuFragment(), true, ShoppingMenuFragment.class.getSimpleName());
    }

    // Passing the toolbar makes the toggle drive the toolbar's navigation icon. The drawer
    // listener events are forwarded to it in the onDrawer callbacks below.
    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);

    navBarShoppingListBtn = (ImageButton) findViewById(R.id.nav_bar_btn_shopping_list);
    navBarShoppingListBtn.setOnClickListener(this);
    navBarShoppingListBtn.setColorFilter(getResources().getColor(R.color.branded_toolbar_icon));

    navBarSearchBtn = (ImageButton) findViewById(R.id.nav_bar_btn_search);
    navBarSearchBtn.setOnClickListener(this);
    navBarSearchBtn.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

    navBarCartBtn = (RelativeLayout) findViewById(R.id.nav_bar_btn_shopping_cart);
    navBarCartBtn.setOnClickListener(this);

    navBarCartBtnText = (TextView) findViewById(R.id.nav_bar_shopping_cart_text);

    navBarCartBtnProgress = (RelativeLayout) findViewById(R.id.nav_bar_btn_shopping_cart_progress_layout);

    ImageView navBarCartBtnIcon = (ImageView) findViewById(R.id.nav_bar_shopping_cart_icon);
    navBarCartBtnIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

    navBarScanBtn = (ImageButton) findViewById(R.id.nav_bar_btn_scan);
    navBarScanBtn.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

    // The scan button is always tinted and shown, but it gets a click listener only when the
    // config value is "true", ignoring case. With the default "false", tapping it does nothing.
    String enabled = ConfigurationManager.getInstance()
            .getValue("FeatureScanToListEnabled", "false");

    if (enabled.equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {
      navBarScanBtn.setOnClickListener(this);
    }

    navBarAddBtn = (ImageButton) findViewById(R.id.nav_bar_btn_add_to_list);
    navBarAddBtn.setImageDrawable(TintUtils.tintDrawable(
            navBarAddBtn.getDrawable(),
            getResources().getColor(R.color.branded_toolbar_icon)
    ));
    navBarAddBtn.setOnClickListener(this);

    // In Shop2Grow mode the toolbar uses the tertiary brand colour, and the shopping-list and add
    // buttons are hidden.
    if (sharedPreferences.getBoolean("OnShop2Grow", false)) {
      toolbar.setBackgroundColor(getResources().getColor(R.color.branded_color_tertiary));
      navBarShoppingListBtn.setVisibility(View.GONE);
      navBarAddBtn.setVisibility(View.GONE);
    } else {
      toolbar.setBackgroundColor(getResources().getColor(R.color.branded_color_primary));
    }
  }

  /**
   * Lets the user reach a shopping-list screen only with both a selected store and a sign-in. In
   * each failing case, the target class is stored on the manager whose step is missing before its
   * alert is shown. For example, with no store and no sign-in, both StoreManager.serviceClass and
   * SignInManager.menuClass get the class and the no-store sign-in alert is shown. The target is
   * launched only when both checks pass.
   */
  public void checkShoppingListAvailability(Class shoppingListClass) {

    if (StoreManager.getInstance().selectedStore == null
            && !SignInManager.getInstance().isSignedIn()) {

      StoreManager.getInstance().serviceClass = shoppingListClass;

      SignInManager.getInstance().menuClass = shoppingListClass;

      showSignInMessageAlert(false, getString(R.string.signInAlert_shoppingList_noStore), true);

    } else if (StoreManager.getInstance().selectedStore == null) {

      StoreManager.getInstance().serviceClass = shoppingListClass;

      showPleaseSelectStoreAlert();

    } else if (!SignInManager.getInstance().isSignedIn()) {

      SignInManager.getInstance().menuClass = shoppingListClass;

      showSignInMessageAlert(
              false,
              getString(R.string.signInAlert_shoppingList_withStore),
              false
      );

    } else {
      launchActivityFromDrawer(shoppingListClass);
    }
  }

  /**
   * If the request is for the current screen, the activity is not launched again; only an open
   * drawer is closed.
   */
  public void launchActivityFromDrawer(Class newActivityClass) {
    if (getClass() != newActivityClass) {
      ActivityUtil.launchActivityWithAnimationAndFlags(
              this,
              newActivityClass,
              false,
              R.anim.slide_in_right,
              R.anim.slide_out_left,
              true
      );
    } else {
      if (isSliderOpen()) {
        closeDrawer();
      }
    }
  }

  public final boolean isSliderOpen() {
    return drawerLayout.isDrawerOpen(Gravity.LEFT);
  }

  public void closeDrawer() {
    // Checks first, so calling it with the drawer already shut is a no-op.
    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
      drawerLayout.closeDrawer(Gravity.LEFT);
    }
  }

  public DrawerLayout getDrawer() {
    return drawerLayout;
  }

  public void toggleDrawer() {
    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
      drawerLayout.closeDrawer(Gravity.LEFT);
    } else {
      drawerLayout.openDrawer(Gravity.LEFT);
    }
  }

  @Override
  public void onClick(View view) {
    // Every nav button click first stops the scroll timer. Only the shopping-list and add buttons
    // are handled here, and both go through the availability check with their own target.
    DataUtils.cancelTimer(scrollTimer);
    if (view == navBarShoppingListBtn) {
      logCategoryHeaderGAEvent("Shopping List");
      checkShoppingListAvailability(ShoppingListActivity.class);
    } else if (view == navBarAddBtn) {
      logCategoryHeaderGAEvent("Add UDF Item");
      checkShoppingListAvailability(AddTextItemActivity.class);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig){
    super.onConfigurationChanged(newConfig);
    // Keeps the toggle's icon in step with the new configuration.
    drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.common_main_layout);

    // The subclass layout is inflated into the ViewStub before initNavigationControls runs, so its
    // views exist when that method looks them up.
    if (this.getLayoutResourceId() != 0) {
      ViewStub stub = (ViewStub) findViewById(R.id.stub);
      stub.setLayoutResource(this.getLayoutResourceId());
      stub.inflate();
    }

    initNavigationControls();
  }

  @Override
  public void onDrawerClosed(View view) {
    drawerToggle.onDrawerClosed(view);
  }

  @Override
  public void onDrawerOpened(View view) {

    // The planning menu fragment exists only when it was chosen in initNavigationControls. In
    // Shop2Grow mode the lookup returns null, and the store check is skipped.
    PlanningMenuFragment fragment = (PlanningMenuFragment)
            getSupportFragmentManager().findFragmentByTag(PlanningMenuFragment.class.getSimpleName());

    if (fragment != null) {
      fragment.isStoreNotSelected();
    }

    drawerToggle.onDrawerOpened(view);

    logCategoryHeaderGAEvent("Menu");
  }

  @Override
  public void onDrawerSlide(View view, float slideOffset) {
    drawerToggle.onDrawerSlide(view, slideOffset);
  }

  @Override
  public void onDrawerStateChanged(int state) {
    drawerToggle.onDrawerStateChanged(state);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    drawerToggle.syncState(); // Sync the toggle state after onRestoreInstanceState has occurred.
  }

  @Override
  public void onStop() {
    // The drawer is shut when the screen stops, so it is closed when the user comes back.
    if (isSliderOpen()) {
      closeDrawer();
    }
    super.onStop();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle consumes taps on the toolbar's drawer icon; other items go to the superclass.
    if (drawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed is not called; ActivityUtil decides what back does, given whether the
    // drawer is open.
    ActivityUtil.returnToHome(this, isSliderOpen());
  }

  @Override
  public void onScanRequested(int scanType) {
    // Both known scan types start ScanActivity for a result, with the type as request code. On a
    // device without a camera, nothing happens. Any other type clears StoreManager.serviceClass
    // and opens ProductScanActivity instead.
    if (scanType == SCAN_FSN || scanType == SCAN_PRODUCTS_SKU) {
      if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, scanType);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    } else {
      StoreManager.getInstance().serviceClass = null;

      ActivityUtil.launchActivityWithAnimationAndFlags(
              this,
              ProductScanActivity.class,
              false,
              R.anim.slide_in_right,
              R.anim.slide_out_left,
              true
      );
    }
  }

  @Override
  public void onPause() {
    DataUtils.cancelTimer(scrollTimer);
    super.onPause();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 0 (product SKU) goes to the shopping menu fragment and 1 (FSN) to the register
    // fragment. Other codes, or a fragment that is not present, leave the result undelivered.
    Fragment fragment = null;
    switch (requestCode) {
      case SCAN_PRODUCTS_SKU:
        fragment = getSupportFragmentManager().findFragmentByTag(ShoppingMenuFragment.class.getSimpleName());
        break;
      case SCAN_FSN:
        fragment = getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.getSimpleName());
        break;
    }

    if (fragment != null) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
