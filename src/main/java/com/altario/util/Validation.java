/*
 * Checks an EditText's trimmed text against the required flag, a regex and optional length limits.
 * When the check fails it shows errorMessage on the field, and when it passes it hands the text to
 * delegate. A null EditText returns false with no error or callback.
 */
package com.altario.util;

import android.text.TextUtils;
import android.widget.EditText;

import com.altario.p2g.gui.misc.RegisterEditText;

import java.util.regex.Pattern;

public class Validation {
    public RegisterEditText secondaryField;
    public RegisterEditText primaryField;
    private int exactLength = -1;

    public String pattern = null;
    public String errorMessage;
    public boolean required = false;
    public int maxLength = -1;
    public int minLength = -1;

    public Validation(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Validation$ValidationDelegate delegate;
    public final boolean validate(EditText edittext) {
        boolean status = false;
        if (edittext != null) {
            status = true;
            String pattern = this.pattern;
            String errorMessage = this.errorMessage;
            boolean required = this.required;

            // The pattern is tested on trimmed text, but the length limits and the delegate use
            // the raw text, so " 12345 " passes "\\d{5}" and the delegate receives it with its
            // spaces.
            String value = edittext.getText().toString().trim();

            if (TextUtils.isEmpty(edittext.getText().toString().trim())) {
                if (required) {
                    edittext.setError(errorMessage);
                }
                status = false;
            }

            // an empty value only fails when the field is required
            if (status == false && required == true) {
                status = false;
            } else {
                status = true;
            }

            if (required && pattern != null && !Pattern.matches(pattern, value)) {
                status = false;
            }

            // A limit of -1 turns that check off, and each check can only turn a pass into a fail.
            if (minLength != -1) {
                status = status && edittext.getText().length() >= minLength;
            }

            if (maxLength != -1) {
                status = status && edittext.getText().length() < maxLength;
            }

            if (exactLength != -1) {
                status = status && edittext.getText().length() == exactLength;
            }

            if (!status) {
                edittext.setError(errorMessage);
            }

            if (status && delegate != null) {
                delegate.onValidValue(edittext.getText().toString());
            }
        }
        return status;
    }
}
