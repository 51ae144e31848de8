/*
 * Lets the user add a free-text item to the shopping list by typing or dictating a name,
 * optionally picking a category, and tapping add. onCreateView fills the ad-bearing base view with
 * this screen's layout and binds the views. It restores the chosen category position and reuses
 * the voice results and categories that onSaveInstanceState parked in a retained fragment. Speech
 * results come back through onActivityResult and are offered in a single-choice dialog. addItem
 * either raises the quantity of a matching stored customer-defined item or inserts a new one, then
 * logs the addition and shows a toast.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.ShoppingListManager$4;
import com.altario.p2g.business.ShoppingListManager$5;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AddTextItemFragment extends AdvertisedFragment {

    @SuppressWarnings("unused")
    @InjectView(R.id.add_free_text_item_spinner)
    public Button mSpinnerButton;
    @InjectView(R.id.add_free_text_item_name_field)
    public EditText mItemNameEditText;
    @SuppressWarnings("unused")
    @InjectView(R.id.add_free_text_item_speak)
    public Button mSpeakItemNameButton;

    /**
     * The same list object is handed to voiceResultsAdapter and to the retained fragment, so it is
     * changed in place and never replaced after onCreateView.
     */
    private List<String> voiceResults;
    private List<Category> categories;
    ArrayAdapter<String> voiceResultsAdapter;
    ArrayAdapter<Category> categoryAdapter;
    /**
     * Index into categoryAdapter of the picked category. It is 0 on a fresh instance and set to -1
     * after an add resets the picker. It is saved and restored through the Bundle.
     */
    public int selectedCategoryPosition;

    private final static String VOICE_RESULTS_RETAINED_FRAGMENT_KEY =
            "addtextitemfragment_retained_fragment_voice_results";
    private final static String CATEGORIES_RETAINED_FRAGMENT_KEY =
            "addtextitemfragment_retained_fragment_categories";
    private final static String RETAINED_FRAGMENT_TAG = "addtextitemfragment_retained_fragment";

    /**
     * Matched in onActivityResult to recognize the reply to the speech request.
     */
    private static final int REQUEST_CODE = 1234;

    public static AddTextItemFragment newInstance() {
        return new AddTextItemFragment();
    }

    public AddTextItemFragment() {}

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // super builds the base layout and sets nonAdvertisableContainer, so it must run before
        // the stub is used.
        View advertisedFragmentView = super.onCreateView( inflater, container, savedInstanceState );

        // The stub is inflated with this screen's layout before ButterKnife.inject, because the
        // bound views exist only after inflation.
        nonAdvertisableContainer.setLayoutResource( R.layout.p2g_add_free_text_items );
        nonAdvertisableContainer.inflate();

        ButterKnife.inject( this, advertisedFragmentView );
        Icepick.restoreInstanceState( this, savedInstanceState );

        RetainedFragment retainedFragment;
        // A retained fragment found under the tag carries the lists stored by onSaveInstanceState,
        // so the categories are not fetched again after recreation.
        if( RetainedFragment.hasRetainedFragment( getFragmentManager(), RETAINED_FRAGMENT_TAG ) ) {
            retainedFragment = RetainedFragment.findRetainedFragment( getFragmentManager(), RETAINED_FRAGMENT_TAG );
            voiceResults = (List<String>) retainedFragment.get( VOICE_RESULTS_RETAINED_FRAGMENT_KEY );
            categories = (List<Category>) retainedFragment.get( CATEGORIES_RETAINED_FRAGMENT_KEY );
        }
        // Either list can still be null on a first creation or when a key is missing. The
        // fallbacks are an empty list and the manager's categories.
        if( voiceResults == null )  {
            voiceResults = new ArrayList<>();
        }
        if( categories == null ) {
            categories = ShoppingListManager.getInstance().getCategories();
        }

        voiceResultsAdapter = new ArrayAdapter<>( getActivity(), android.R.layout.simple_list_item_1, voiceResults );
        categoryAdapter = new ArrayAdapter<>( getActivity(), android.R.layout.select_dialog_singlechoice, categories );
        categoryAdapter.setDropDownViewResource( R.layout.p2g_spinner_dropdown_item );

        // Only a positive restored position relabels the button. With 0 or -1 it keeps its layout
        // text.
        if( selectedCategoryPosition > 0 ) {
            mSpinnerButton.setText( categoryAdapter.getItem( selectedCategoryPosition ).categoryName );
        }

        PackageManager pm = getActivity().getPackageManager();
        // When no activity handles speech recognition, the speak button is disabled and its
        // listener removed, so the intent is never sent.
        List<ResolveInfo> activities = pm.queryIntentActivities( new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH ), 0 );
        if( activities.isEmpty() ) {
            mSpeakItemNameButton.setEnabled( false );
            mSpeakItemNameButton.setOnClickListener(null);
        }

        // Opening the screen clears the manager's sync flag, and onClickAddToList sets it again
        // when a name is added.
        ShoppingListManager.getInstance().needsSync = false;

        return advertisedFragmentView;
    }

    @Override
    protected int getAdPlacement() {
        // Passed as the ad page number by AdvertisedFragment.
        return 3;
    }

    @Override
    public void onActivityResult( int requestCode, int i2, Intent resultsData ) {
        // Only a successful reply to this fragment's own speech request is handled here, and any
        // other result goes to super unchanged.
        if( requestCode == REQUEST_CODE && i2 == Activity.RESULT_OK ) {
            // The adapter holds voiceResults, so the list is refilled in place
            ArrayList<String> results = resultsData.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            voiceResults.clear();
            if( results != null ) {
                voiceResults.addAll(results);
            }
            voiceResultsAdapter.notifyDataSetChanged();
            // The dialog opens with the first result checked. Tapping a result copies it into the
            // name field, and the dialog stays open until cancelled.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.add_free_text_item_speech_results_dialog_title)
                    .setSingleChoiceItems(voiceResultsAdapter, 0, new DialogInterface.OnClickListener() {
                        //click listener
                        public void onClick(DialogInterface dialog, int which) {
                            mItemNameEditText.setText(voiceResultsAdapter.getItem(which));
                        }
                    })
                    .setNegativeButton(R.string.alert_cancel, null)
                    .create()
                    .show();
            // For a handled speech result, super receives RESULT_CANCELED.
            i2 = Activity.RESULT_CANCELED;
        }

        super.onActivityResult(requestCode, i2, resultsData);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores selectedCategoryPosition in the Bundle.
        Icepick.saveInstanceState(this, outState);

        // The two lists go into a retained fragment under fixed keys rather than into the Bundle,
        // and onCreateView reads them back.
        RetainedFragment retainedFragment = RetainedFragment.getOrCreate(
                getFragmentManager(),
                RETAINED_FRAGMENT_TAG );

        retainedFragment.put(VOICE_RESULTS_RETAINED_FRAGMENT_KEY, voiceResults);
        retainedFragment.put(CATEGORIES_RETAINED_FRAGMENT_KEY, categories);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the three bound view fields so they stop pointing into the destroyed view
        // hierarchy.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page view and the browse event carry the same screen path, and the event also
        // carries the configured chain id.
        Logger.getInstance().logPageView("/planning/shoppinglist/additem/");
        @SuppressWarnings("serial")
        HashMap<String, Object> data = new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/planning/shoppinglist/additem/");
            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
        }};
        Logger.getInstance().dispatch(data);

        // The page-load event is logged only while the fragment is not being removed.
        if (!isRemoving()) {
            Logger.getInstance().log(LoggerEventId.PAGE_LOAD, "<Name>" + AddTextItemFragment.class.getSimpleName() + "</Name>");
        }
    }

    @OnClick( R.id.add_free_text_item_spinner )
    public void onClickAddFreeItemFromSpinner() {
        if( getActivity() != null ) {
            new AlertDialog.Builder(getActivity())
                    .setSingleChoiceItems(categoryAdapter, selectedCategoryPosition, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The checked position is read back from the dialog's list, the button
                            // shows that category's name, and the dialog closes.
                            selectedCategoryPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            mSpinnerButton.setText(categoryAdapter.getItem(selectedCategoryPosition).categoryName);
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    @OnClick( R.id.add_free_text_item_addButton )
    public void onClickAddToList( View v ) {

        // Input made only of spaces trims to empty and gets the missing-name alert instead of
        // being added.
        final String itemName = mItemNameEditText.getText().toString().trim();
        if( !itemName.isEmpty() ) {
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                put("KeyEventCategory", "Add UDF Item");
                put("KeyEventAction", "Add to List");
                put("KeyEventLabel", itemName);
                put("KeyEventValue", -1);
            }});

            ShoppingListManager.getInstance().needsSync = true;
            // Button text other than the default prompt means a category was picked since the last
            // add. That category is used, and afterwards the picker goes back to the prompt and
            // -1. Otherwise the configured default category is used.
            if( !mSpinnerButton.getText().equals( getString(R.string.enterAdditionalItemsScreen_categoryPickerDefault_text) ) ) {
                addItem( itemName, ((selectedCategoryPosition >= 0) ? categoryAdapter.getItem( selectedCategoryPosition ) : null).categoryId );
                mSpinnerButton.setText( getString( R.string.enterAdditionalItemsScreen_categoryPickerDefault_text ) );
                selectedCategoryPosition = -1;
            } else {
                // Integer.parseInt throws NumberFormatException if the configured value is not an
                // integer.
                final int AddItemDefaultCategoryIdKey = Integer.parseInt(ConfigurationManager.getInstance().getValue("AddItemDefaultCategoryID"));
                addItem( itemName, AddItemDefaultCategoryIdKey );
            }
        } else {
            if( getActivity() != null ) {
                new AlertDialog.Builder(getActivity())
                        .setMessage( R.string.message_itemNameMissing )
                        .setPositiveButton( R.string.alert_ok, null )
                        .create().show();
            }
        }
        // The field is cleared and the keyboard hidden whether or not an item was added.
        mItemNameEditText.setText("");
        if( getActivity() != null ) {
            DisplayUtils.hideKeyboard(v, getActivity());
        }
    }

    @OnClick( R.id.add_free_text_item_speak )
    public void onClickSpeakFreeTextItemName() {
        // Requests free-form dictation with a prompt, and the reply arrives in onActivityResult
        // under REQUEST_CODE.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.add_free_text_item_speech_extra_prompt));
        startActivityForResult(intent, REQUEST_CODE);
    }

    @OnEditorAction( R.id.add_free_text_item_name_field)
    public boolean onEditorActionAddItem( TextView v, @SuppressWarnings("unused") int actionId, @SuppressWarnings("unused") KeyEvent event ) {
        if( getActivity() != null ) {
            DisplayUtils.hideKeyboard(v, getActivity());
        }
        return true;
    }

    /**
     * Looks up a stored customer-defined item by name and category id, then updates it or inserts
     * a new row. Afterwards it logs the addition and tells the host activity the result is
     * cancelled.
     */
    private void addItem( final String title, long categoryId ) {
        ShoppingListManager slm = ShoppingListManager.getInstance();
        CircularItem item = ApplicationDatabaseAdapter.getInstance().findCustomerDefinedItem(title, categoryId);

        if( item != null ) {
            Logger.getInstance().dispatch(new ShoppingListManager$4(slm, item));
            // stockCount 3 is the value new items get below. For those items the quantity rises by
            // one, capped at 999, so 998 becomes 999 and 999 stays 999. The new amount is then
            // saved and posted.
            if( item.stockCount == 3 ) {
                item.quantity++;
                if( item.quantity > 999 ) {
                    item.quantity = 999;
                }
                ApplicationDatabaseAdapter.getInstance().updateAmount( item );
                slm.postItem( item );
            } else {
                // An item with stockCount 1 restarts at quantity 1 with stockCount 0 and has its
                // dirty bit updated. Any other value just gets quantity plus one, capped at 999.
                if (item.stockCount == 1) {
                    item.quantity = 1;
                    if (item.quantity > 999) {
                        item.quantity = 999;
                    }
                    item.stockCount = 0;
                    ApplicationDatabaseAdapter.getInstance().updateDirtyBit(item);
                }
                else {
                    item.quantity++;
                    if (item.quantity > 999) {
                        item.quantity = 999;
                    }
                }
                // The current time becomes both expirationDate and the row's date_modified text.
                item.expirationDate = Calendar.getInstance().getTime();
                ApplicationDatabaseAdapter adbA = ApplicationDatabaseAdapter.getInstance();
                SQLiteDatabase db = adbA.database;
                ContentValues values = new ContentValues();
                values.put("checked_on", item.isVisible());
                values.put("amount", item.quantity);
                values.put("id_sl_category", item.getCategoryId());
                values.put("date_modified", DateFormatUtils.formatDateWithPattern(item.expirationDate, "yyyy-MM-dd HH:mm:ss Z", null));
                // Rows whose source is Recipe or CustomerDefined, in any letter case, are matched
                // by _id against the item code. All other rows are matched by id_mwg against the
                // product id.
                if (item.getSource().equalsIgnoreCase("Recipe") || item.getSource().equalsIgnoreCase("CustomerDefined")) {
                    db.update("SL_PRODUCTS", values,
                            "_id=" + item.getCode(), null);
                } else {
                    db.update("SL_PRODUCTS", values,
                            "id_mwg=" + item.getProductId(), null);
                }
                slm.putItem( item );
            }
        } else {
            // add item
            item = new CircularItem();
            item.setName( title );
            item.setCategoryId( categoryId );
            item.quantity = 1;
            item.setSource( "CustomerDefined" );
            item.stockCount = 3;
            item.setProductId(0L);
            item.setPosition(2);
            long rowId = ApplicationDatabaseAdapter.getInstance().insertShoppingListItem( item );
            // The inserted row id becomes the item's code, which later updates match against _id.
            item.setCode(String.valueOf( rowId ));
            Logger.getInstance().dispatch(new ShoppingListManager$5(slm, categoryId));
            slm.postItem( item );
        }

        // The list id is empty when no key is stored.
        String listId = DataUtils.getAppPreferences().getString("ShoppingListApiKey", "");
        Logger.getInstance().log(LoggerEventId.ADD_TO_LIST, "<Name>" + title + "</Name><CategoryId>" + categoryId + "</CategoryId><Source>CustomerDefined</Source><ListId>" + listId + "</ListId>");

        if( getActivity() != null ) {
            // The text reads, for example, "Milk added to list (4)", where the number is the
            // manager's unsynced checked count after this add.
            Toast.makeText(getActivity(), new StringBuffer(title).append(" added to list (").append(ShoppingListManager.getInstance().countUnsyncedChecked()).append(")"), Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
    }
}
