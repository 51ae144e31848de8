/*
 * Takes an email address and, once it passes a format check, hands the trimmed address to
 * UserManager while a progress dialog shows. The outcome arrives as one of two broadcasts. Success
 * shows a confirmation whose OK clears the field, removes the progress dialog and closes the
 * screen. Failure shows either a not-found notice for code 404 or a retry/cancel prompt. The
 * receivers are created once, registered in onResume and unregistered in onPause, so results reach
 * the screen only while it is in front.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.P2GSlideMainActivity;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.UserManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DisplayUtils;

public class ResetPassword extends P2GSlideMainActivity implements View.OnClickListener
{
   	EditText emailField;

   	@Override
	public final int getLayoutResourceId()
   	{
   		return R.layout.common_forgot_password_screen;
   	}
   	
   	protected BroadcastReceiver successReceiver;
   	protected BroadcastReceiver errorReceiver;
   	
   	private IntentFilter successIntentFilter;
   	private IntentFilter errorIntentFilter;

   	/**
   	 * Plays the reverse slide animation when leaving, matching the direction the other screens use
   	 * to enter.
   	 */
   	@Override
   	public void onBackPressed()
   	{
   		super.onBackPressed();
   		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
   	}
   	
	@Override
	public void onClick(View v)
	{
		// Calls the base class first so it can handle its own views before the submit button is
		// checked.
		super.onClick(v);
 
		if (v.getId() == R.id.forgotPassword_submitForgotPassword_button)
		{
			// Validates the trimmed text, and that same trimmed value is the one sent.
			if (DisplayUtils.isValidEmail(emailField.getText().toString().trim()))
			{
				ActivityUtil.showProgressDialog(this);
				UserManager.getInstance().fetchUser(emailField.getText().toString().trim());
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.message_emailInvalid);
				// A null listener means OK only closes the alert, and no request is sent.
				builder.setPositiveButton(R.string.alert_ok, null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	/***********************************************************************
	 * Life cycle stuff
	 ***********************************************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		((TextView)findViewById(R.id.title_bar_title_text)).setText(getResources().getString(R.string.recovery_title_text));

		emailField = (EditText) findViewById(R.id.forgotPassword_email_editText);
		
		((Button)findViewById(R.id.forgotPassword_submitForgotPassword_button)).setOnClickListener(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts arriving while paused are not
		// delivered here.
		ActivityUtil.unregisterReceiver(this, successReceiver);
		ActivityUtil.unregisterReceiver(this, errorReceiver);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Built once so the same instance is registered and unregistered on every resume/pause
		// cycle.
		if(successReceiver == null)
		{
			successReceiver = new BroadcastReceiver()
			{
				@Override
		    	public void onReceive(Context context, Intent intent)
		    	{
					AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
					builder.setMessage(R.string.recovery_successAlert_message);
					builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
					{
					   public void onClick(DialogInterface dialog, int which)
					   {
						   emailField.setText("");
						   ActivityUtil.dismissDialogForActivity(ResetPassword.this);
						   finish();
					   }
					});
					AlertDialog alert = builder.create();
					alert.show();
		    	}
			};
		}
		if(successIntentFilter == null)
		{
			successIntentFilter = new IntentFilter(BusinessConstants.umResetPasswordSuccess);
		}
		
		if(errorReceiver == null)
		{
			errorReceiver = new BroadcastReceiver()
			{
				@Override
		    	public void onReceive(Context context, Intent intent)
		    	{
					// A 404 is reported as an unknown email. A missing code defaults to -1 and
					// gets the generic error with a retry.
					if (intent.getIntExtra("ExtraErrorCode", -1) == 404)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
				    	builder.setMessage(R.string.message_recoverEmailNotFound);
				    	builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
				    	{
							public void onClick(DialogInterface dialog, int id)
							{
								ActivityUtil.dismissDialogForActivity(ResetPassword.this);
							}
						});
						AlertDialog alert11 = builder.create();
						alert11.show();
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
						builder.setMessage(R.string.message_genericConnectionError);
						// Retry sends again with the field's current text. The progress dialog
						// from the first submit is still up, because only Cancel or the 404 path
						// dismisses it.
						builder.setPositiveButton(R.string.alert_retry, new DialogInterface.OnClickListener()
						{
						   public void onClick(DialogInterface dialog, int which)
						   {
							   //pass in the email and send the message again here
							   UserManager.getInstance().fetchUser(emailField.getText().toString().trim());
						   }
						});
						builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener()
						{
						   public void onClick(DialogInterface dialog, int which)
						   {
							   ActivityUtil.dismissDialogForActivity(ResetPassword.this);
						   }
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
		    	}
			};
		}
		if(errorIntentFilter == null)
		{
			errorIntentFilter = new IntentFilter(BusinessConstants.umResetPasswordError);
		}
		
		// Registered on every resume, balanced by the unregistering in onPause.
		registerReceiver(successReceiver, successIntentFilter);
		registerReceiver(errorReceiver, errorIntentFilter);
	}
}
