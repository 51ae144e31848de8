/*
 * An edit field that clears its error on every text change and, when it loses focus, validates
 * itself through an attached Validation. The check either compares the text with a confirmation
 * partner, in either direction, or runs the Validation's own test. If a phone formatter with text
 * is set, the text is first reformatted as a phone number. Gaining focus is passed on to an
 * optional custom listener, because the view registers itself as its own focus listener.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.altario.util.PhoneEditTextFormatter;
import com.altario.util.Validation;
import com.altario.util.ValueFormatter;

/**
 * This is an EditText that is used on the registration screen.  It
 * validates itself when focus moves away from the field.
 */
public class RegisterEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

	private String logKeyAction;
	public Validation validation;
	public boolean mobilePhone;

	private OnFocusChangeListener customFocusListener;

	private PhoneEditTextFormatter phoneFormatter;
	
	public RegisterEditText(Context context) {
		super(context);
		initListeners();
	}

	public RegisterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public RegisterEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}
	
	/**
	 * Called from each constructor. If outside code later calls setOnFocusChangeListener, it
	 * replaces this view as the listener and switches off its validation.
	 */
	private void initListeners() {
		//Watch the text change so we can handle errors
		addTextChangedListener(this);
		
		//Focus change handler
		setOnFocusChangeListener(this);
	}

	@Override
    public void afterTextChanged(Editable s) {
	    // Clear the error.
	    setError(null);
    }

	@Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    //No op
    }
	
	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
    }
	
	/**
	 * Trimmed copy of the current text, used on both sides of the confirmation comparisons.
	 */
	public String getTextTrim() {
		return getText().toString().trim();
	}
	
	public String getLogKeyAction() {
		return logKeyAction;
	}
	
	public void setLogKeyAction(String logKeyAction) {
		this.logKeyAction = logKeyAction;
	}
	
	public void setValidation(Validation validation) {
		this.validation = validation;
	}
	
	public void setCustomFocusChangeListener(OnFocusChangeListener l) {
		this.customFocusListener = l;
	}

	
	public void setMobilePhone(boolean mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	
	public void setPhoneEditTextFormatter(PhoneEditTextFormatter phoneTextFormatter){
		this.phoneFormatter = phoneTextFormatter;
	}
	
	@Override
    public void onFocusChange(View v, boolean hasFocus) {
	    // Only gaining focus is passed on to the custom listener; losing focus is not.
	    if (hasFocus) {
	    	if (customFocusListener != null) {
	    		customFocusListener.onFocusChange(v, true);
	    	}
	    } else {
	    	//Handle validation
	    	if (validation != null) {
	    		// Reformatting comes before the checks because setText fires afterTextChanged,
	    		// which clears the error. Validating first would lose the message.
	    		if(phoneFormatter != null && phoneFormatter.text != null) {
		    		setText(ValueFormatter.formatPhoneNumber(getText().toString()));
		    	}
	    		
	    		//Confirmation field
		    	if (validation.secondaryField != null) {
		    		// Trimmed texts are compared, so surrounding spaces do not cause a mismatch.
		    		if (validation.secondaryField.getTextTrim().equals(getTextTrim())) {
		    			setError(null);
		    		} else {
		    			setError(validation.errorMessage);
		    		}
		    	} else if (validation.primaryField != null) {
		    		if (validation.primaryField.getTextTrim().equals(getTextTrim())) {
		    			setError(null);
		    		} else {
		    			setError(validation.errorMessage);
		    		}
	    		//Otherwise just handle a single value
		    	} else if (validation.validate(this)) {
		    		// When validate returns false, no error is set or cleared here.
		    		setError(null);
		    	}
	    	}
	    }
    }

}
