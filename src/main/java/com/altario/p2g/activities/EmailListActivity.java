/*
 * Lets the user type an e-mail address or pick one from a contact, then sends a recipe, a receipt
 * or the shopping list to it with a web service request. onCreate reads which of the three the
 * launching intent carries and stores it in recipientType. onClick later uses that value to pick
 * the URL, body format, headers and callbacks for the request it enqueues. A progress dialog is
 * shown before sending, and the activity is handed to each callback as its EmailDelegate. Picking
 * a contact goes through startActivityForResult and comes back in onActivityResult, which fills
 * the recipient field.
 */
package com.altario.p2g.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerReceiptsApi;
import com.altario.access.webservice.p2g.apis.WSManagerReceiptsApi$5;
import com.altario.access.webservice.p2g.apis.WSManagerReceiptsApi$6;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$11;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$12;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$11;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$12;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.ReceiptsManager;
import com.altario.p2g.business.ReceiptsManagerEmailHandler;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.RecipesManager$6;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.ShoppingListManager$8;
import com.altario.p2g.business.callbacks.EmailDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailListActivity extends P2GSlideMainActivity implements EmailDelegate {
	/**
	 * 0 means shopping list (the default when onCreate sets nothing), 1 means recipe, 2 means
	 * receipt; onClick and onResume branch on it.
	 */
	private int	recipientType;

	EditText	recipientField;
	Button		sendButton;

	/**
	 * Only set in recipe mode; onClick unboxes it into a long for recipe sends, so it must be
	 * non-null there.
	 */
	private Long	recipeId;
	private String	recipeName;
	/**
	 * Passed to startActivityForResult when picking a contact and matched again in
	 * onActivityResult.
	 */
	private int		pickContactRequestCode	= 100;

	/**
	 * Dismisses the dialog ActivityUtil tracks for this activity (such as the send progress
	 * dialog), then shows a non-cancelable alert; a negativeButtonId of 0 means no negative
	 * button, and a given one only closes the alert because its listener is null.
	 */
	private void showDialog(int messageId, int positiveButtonId, DialogInterface.OnClickListener positiveListener, int negativeButtonId) {
		ActivityUtil.dismissDialogForActivity(this);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(messageId)
				.setPositiveButton(positiveButtonId, positiveListener);

		if (negativeButtonId != 0) {
			builder.setNegativeButton(negativeButtonId, null);
		}

		builder.setCancelable(false);
		builder.create().hide();
		builder.create().show();
	}

	@Override
	public final void handleEmailSuccess() {
		// Pressing OK after a successful send leaves this screen through onBackPressed.
		this.showDialog(R.string.message_emailSent, R.string.alert_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EmailListActivity.this.onBackPressed();
			}
		}, 0);
		ActivityUtil.dismissDialogForActivity(this);
	}

	@Override
	public final void handleEmailError() {
		this.showDialog(R.string.message_emailFailed, R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry re-runs onClick, so the current field text is validated and sent again
				// along the same branch.
				sendButton.performClick();
			}
		}, R.string.alert_cancel);
		ActivityUtil.dismissDialogForActivity(this);
	}

	@Override
	public final int getLayoutResourceId() {
		return R.layout.p2g_email_list_screen;
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Results for any other request code, or a cancelled pick, are ignored.
		if ((resultCode == Activity.RESULT_OK) && (reqCode == pickContactRequestCode)) {

			final List<String> emailsForContact = new ArrayList<String>();
			Cursor cursor = null;

			String emailAddress = "";

			try {
				// The last segment of the picked contact's URI is used as the CONTACT_ID when
				// querying the Email data rows.
				String id = data.getData().getLastPathSegment();
				cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
						new String[] { id }, null);
				int emailColumnIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

				// Every row's address is collected; emailAddress ends up holding the last one
				// read, or stays "" when the contact has none.
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						emailAddress = cursor.getString(emailColumnIdx);
						emailsForContact.add(emailAddress);
						cursor.moveToNext();
					}
				}
			}
			catch (Exception exception) {
				// On failure the list keeps whatever was read so far, and the finally block still
				// decides what to show.
				exception.printStackTrace();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}

				final CharSequence emails[] = emailsForContact.toArray(new String[emailsForContact.size()]);

				final String finalEmail = emailAddress;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(emails, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int position) {
						String selectedEmail = emails[position].toString();
						recipientField.setText(selectedEmail);
					}
				});

				AlertDialog dialog = builder.create();

				// With several addresses a chooser lists them all; for example, with three,
				// tapping the second puts that one in the field. With one, the field is set
				// directly, and with none it is set to "".
				if (emailsForContact.size() > 1) {
					dialog.show();
				}
				else {
					recipientField.setText(finalEmail);
				}

				// finalEmail is empty only when no address row was read.
				if (finalEmail.length() == 0) {
					// No mail found
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this)
							.setMessage("There are no e-mail addresses associated to this contact.")
							.setPositiveButton(R.string.alert_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
										}
									}).setCancelable(false);
					alertbox.create().show();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.email_list_send_button) {
			// This shopping-list analytics event is logged for every send tap, whatever the mode
			// and before the address is checked.
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
				{
					put("KeyEventCategory", "Shopping List");
					put("KeyEventAction", "Manage List");
					put("KeyEventLabel", "Email Shopping List");
					put("KeyEventValue", -1);
				}
			});
			String emailAddress = this.recipientField.getText().toString();
			// An invalid address only shows an alert; no request is made and no progress dialog
			// appears.
			if (!DisplayUtils.isValidEmail(emailAddress)) {
				new AlertDialog.Builder(this).setMessage(R.string.message_emailInvalid).setPositiveButton(R.string.alert_ok, null).create().show();
			}
			else {
				// The progress dialog stays up until a delegate handler calls showDialog, which
				// dismisses it.
				ActivityUtil.showProgressDialog(this);
				if (recipientType == 1) {
					RecipesManager manager = RecipesManager.getInstance();
					String recipient = recipientField.getText().toString();
					String subject = this.recipeName;
					long recipeIdValue = this.recipeId;
					WSManagerRecipeApi api = WSManagerRecipeApi.getInstance();
					RecipesManager$6 callback = new RecipesManager$6(manager, this);
					// For recipe 42 the URL is RecipesServiceURL + "chain/" + ChainID +
					// "/recipe/42/email".
					StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getString("RecipesServiceURL"))
							.append("chain/").append(ConfigurationManager.getInstance().getValue("ChainID")).append("/recipe/")
							.append(recipeIdValue).append("/email");
					String sender = api.preferences.getString("UserEmail", "");
					String senderName = api.preferences.getString("UserFirstName", "");
					// In the XML body the recipient, sender and sender name are escaped with
					// htmlEncode, the recipe name goes into a CDATA section as is, and the
					// subdomain is inserted unescaped.
					String subdomain = ConfigurationManager.getInstance().getString("ChainSDN");
					// method 2 sends the XML body as a PUT request
					VolleyStringRequest request = new VolleyStringRequest(2, url.toString(),
							"<?xml version=\"1.0\" encoding=\"utf-8\"?><Recipe><Recipient>" + TextUtils.htmlEncode(recipient)
									+ "</Recipient><Sender>" + TextUtils.htmlEncode(sender) + "</Sender><SenderName>"
									+ TextUtils.htmlEncode(senderName) + "</SenderName><Subject><![CDATA[" + subject
									+ "]]></Subject><Subdomain>" + subdomain + "</Subdomain></Recipe>",
							VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("RecipesApiKey"), null, null),
							new WSManagerRecipeApi$11(api, callback), new WSManagerRecipeApi$12(api, callback));
					request.setTag(WebServiceRequestEnum.GET_RECIPES_EMAIL);
					request.bodyContentType = "text/xml";
					VolleyWebServiceManager.getInstance().enqueue(request);
				}
				else if (recipientType == 2) {
					ReceiptsManager manager = ReceiptsManager.getInstance();
					// The receipt comes from the same extra that put onCreate in receipt mode; its
					// emailRequestUri is used as the whole request URL.
					Receipt receipt = (Receipt) getIntent().getSerializableExtra("EmailReceipt");
					String recipient = recipientField.getText().toString();
					WSManagerReceiptsApi api = WSManagerReceiptsApi.getInstance();
					ReceiptsManagerEmailHandler callback = new ReceiptsManagerEmailHandler(manager, this);
					String emailUrl = receipt.emailRequestUri;
					String sender = api.preferences.getString("UserEmail", "");
					// The body is JSON built by hand, with JSONObject.quote adding the quotes and
					// escaping both addresses; the auth token and the vendor media type go into
					// the headers.
					VolleyStringRequest request = new VolleyStringRequest(1, emailUrl,
							"{\"EmailAddressFrom\": " + JSONObject.quote(sender) + ",\"EmailAddressTo\": "
									+ JSONObject.quote(recipient) + "}",
							VolleyWebServiceManager.buildHeaders(DataUtils.getAuthToken("authorization.token"), null,
									"application/vnd.altario.receipt-email-request+json"),
							new WSManagerReceiptsApi$5(api, callback), new WSManagerReceiptsApi$6(api, callback));
					request.setTag(WebServiceRequestEnum.GET_RECEIPTS);
					request.bodyContentType = "application/vnd.altario.receipt-email-request+json";
					VolleyWebServiceManager.getInstance().enqueue(request);
					// Receipt sends log a second, receipt-specific analytics event after the
					// request is enqueued.
					Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
						{
							put("KeyEventCategory", "Receipt");
							put("KeyEventAction", "Email Receipt");
							put("KeyEventLabel", "");
							put("KeyEventValue", -1);
						}
					});
				}
				else {
					ShoppingListManager manager = ShoppingListManager.getInstance();
					String recipient = recipientField.getText().toString();
					WSManagerShoppingListApi api = WSManagerShoppingListApi.getInstance();
					ShoppingListManager$8 callback = new ShoppingListManager$8(manager, this);
					// The URL is built from the stored UserGuid and ShoppingListId; a missing
					// preference leaves an empty path segment.
					StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getString("ShoppingListsServiceURL"))
							.append("user/").append(api.preferences.getString("UserGuid", "")).append("/list/")
							.append(api.preferences.getString("ShoppingListId", "")).append("/email");
					String storeId = api.preferences.getString("PseudoStoreId", "");
					String sender = api.preferences.getString("UserEmail", "");
					String subject = ConfigurationManager.getInstance().getValue("EmailSubject");
					// Only the recipient and sender are escaped; the configured subject and the
					// stored PseudoStoreId are appended as is.
					StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					body.append("<List>");
					body.append("<Recipient>").append(TextUtils.htmlEncode(recipient)).append("</Recipient>");
					body.append("<Sender>").append(TextUtils.htmlEncode(sender)).append("</Sender>");
					body.append("<Subject>").append(subject).append("</Subject>");
					body.append("<StoreId>").append(storeId).append("</StoreId>");
					StringBuilder completeBody = body.append("</List>");
					VolleyStringRequest request = new VolleyStringRequest(2, url.toString(), completeBody.toString(),
							VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("ShoppingListApiKey"), null,
									"text/xml"), new WSManagerShoppingListApi$11(api, callback),
							new WSManagerShoppingListApi$12(api, callback));
					request.bodyContentType = "text/xml";
					request.setTag(WebServiceRequestEnum.PUT_SL_EMAIL);
					VolleyWebServiceManager.getInstance().enqueue(request);
				}
			}
		}
		else if (v.getId() == R.id.email_list_choose_contact) {

			// Opens the system contact picker; its result arrives in onActivityResult under
			// pickContactRequestCode.
			Intent pickContact = new Intent(Intent.ACTION_PICK);
			pickContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
			startActivityForResult(pickContact, pickContactRequestCode);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The recipe extra is checked first, so an intent that carries both extras is handled as a
		// recipe.
		if (getIntent().hasExtra("EmailRecipe")) {
			recipientType = 1;
			// adPage picks which ad loadAd shows at the end of onCreate.
			adPage = 5;
			TextView recipeNameText = (TextView) findViewById(R.id.email_recipe_name);
			TextView recipeDivider = (TextView) findViewById(R.id.email_recipe_label);

			recipeNameText.setVisibility(View.VISIBLE);
			recipeDivider.setVisibility(View.VISIBLE);

			// The recipe's name and id are kept in fields because onClick needs them for the
			// subject and URL.
			RecipeDetails recipeDetails = (RecipeDetails) getIntent().getExtras().get("EmailRecipe");

			this.recipeName = recipeDetails.name;
			this.recipeId = recipeDetails.id;
			recipeNameText.setText(recipeName);

			this.setTitleBar(getString(R.string.emailRecipeScreen_title));
		}
		else if (getIntent().hasExtra("EmailReceipt")) {
			recipientType = 2;
			adPage = 14;
			this.setTitleBar(getString(R.string.emailReceiptScreen_title));
		}
		else {
			// Shopping list mode leaves recipientType at its default of 0.
			adPage = 3;
			this.setTitleBar(getString(R.string.emailShoppingListScreen_title));
		}

		recipientField = (EditText) findViewById(R.id.email_list_to);
		sendButton = (Button) findViewById(R.id.email_list_send_button);
		ImageView chooseContact = (ImageView) findViewById(R.id.email_list_choose_contact);

		// Both views share this activity's onClick, which tells them apart by view id.
		sendButton.setOnClickListener(this);
		chooseContact.setOnClickListener(this);
		this.loadAd(adPage, R.id.email_list_ad_linear_layout);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Receipt and shopping list modes both log the shopping-list email page path; recipe mode
		// logs no page view here.
		if (recipientType != 1) {
			Logger.getInstance().logPageView("/planning/shoppinglist/manage/email/");
			Logger.getInstance().dispatch(new HashMap<String, Object>() {
                {
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/planning/shoppinglist/manage/email/");
                    put("KeyLotameChainId",
                            ConfigurationManager.getInstance().getValue("ChainID"));
                }
            });
		}

		// The page-load event is skipped while the activity is finishing.
		if (!isFinishing()) {
			Logger.getInstance().log(LoggerEventId.PAGE_LOAD,
					"<Name>" + EmailListActivity.class.getSimpleName() + "</Name>");
		}

	}
}
