/*
 * Builds registration form rows inside a LinearLayout. Each add method inflates a row and attaches
 * a Validation with error text, pattern and required flag. It also hands over a delegate that
 * copies accepted text into the shared User. Every row goes through addRow, which adds it to
 * container, appends it to views and leaves its field in registerEditText. Callers that need the
 * new field right after addRow, such as the confirm and phone methods, read it from there. Rows
 * appear in the order the add methods are called, and the last three methods pass values straight
 * to the ConfigurationManager singleton.
 */
package com.altario.util;

import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.User;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.misc.RegisterEditText;

import java.util.ArrayList;
import java.util.List;

public class RegisterEditTextBuilder {
    /**
     * Field created by the most recent addRow call; each add method overwrites it, so it only ever
     * points at the newest row.
     */
    public RegisterEditText registerEditText;
    /**
     * Every row added so far, in insertion order, matching the children this builder put into
     * container.
     */
    public List<View> views = new ArrayList<View>();
    public LinearLayout container;
    /**
     * Package-private so the numbered delegate classes in this package can write accepted values
     * into it; all rows share this one instance.
     */
    User user;
    /**
     * Fetched once at construction through getInstance; the three pass-through methods at the end
     * use it.
     */
    public ConfigurationManager configurationManager;

    static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    /**
     * Any six or more characters, so "abc123" passes and "abc12" fails.
     */
    static final String PASSWORD_PATTERN = ".{6,}";
    /**
     * Ten digits with optional parentheses around the first three and an optional space, dot or
     * dash as separator, so "(555) 123-4567" and "555.123.4567" both pass.
     */
    static final String PHONE_PATTERN = "\\(?\\d{3}\\)?[ .-]?\\d{3}[ .-]?\\d{4}";

    public RegisterEditTextBuilder(LinearLayout container, User user) {
        this.container = container;
        this.user = user;
        this.configurationManager = ConfigurationManager.getInstance();
    }

    /**
     * The view must contain a RegisterEditText with id registration_field, or the cast fails; the
     * listener and validation are set on that field, and the same field is returned.
     */
    public static RegisterEditText bindRegistrationField(View view, View.OnFocusChangeListener onFocusChangeListener, Validation validation) {
        RegisterEditText registerEditText = (RegisterEditText) view.findViewById(R.id.registration_field);
        registerEditText.setCustomFocusChangeListener(onFocusChangeListener);
        registerEditText.setValidation(validation);
        return registerEditText;
    }

    /**
     * Inflates a row layout for the container without attaching it.
     */
    final View inflateRow(int layoutId) {
        // Passing container gives the row that parent's layout params, while false leaves the
        // attach to addRow, so the row is added only once.
        return LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
    }

    /**
     * Adds the row to the container. Its field gets the hint and a Validation with the error text,
     * the pattern and the required flag; the delegate receives the accepted text. The field is
     * kept as registerEditText and the row in views.
     */
    final RegisterEditText addRow(View row, int hintId, int errorId, String pattern, boolean required, int inputType,
                                  View.OnFocusChangeListener onFocusChangeListener, Validation$ValidationDelegate delegate) {
        // The error text is looked up from the container's context now, when the row is built.
        Validation validation = new Validation(container.getContext().getString(errorId));
        validation.pattern = pattern;
        validation.required = required;
        validation.delegate = delegate;
        // registerEditText must be set here, before the return, because the confirm methods and
        // addPhoneField read it right after calling addRow.
        registerEditText = bindRegistrationField(row, onFocusChangeListener, validation);
        registerEditText.setHint(hintId);
        registerEditText.setInputType(inputType);
        container.addView(row);
        views.add(row);
        return registerEditText;
    }

    public final RegisterEditText addFirstNameField() {
        return addRow(inflateRow(R.layout.common_registration_field), R.string.register_firstName_hint, R.string.register_firstName_error, null, true,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, null, new RegisterEditTextBuilder$1(this));
    }

    public final RegisterEditText addLastNameField() {
        return addRow(inflateRow(R.layout.common_registration_field), R.string.register_lastName_hint, R.string.register_lastName_error, null, true,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, null, new RegisterEditTextBuilder$2(this));
    }

    public final RegisterEditText addEmailField() {
        return addRow(inflateRow(R.layout.common_registration_field), R.string.register_email_hint, R.string.message_emailInvalid, EMAIL_PATTERN, true,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null, new RegisterEditTextBuilder$3(this));
    }

    /**
     * The confirmation is compared with the email field when it loses focus.
     */
    public final RegisterEditText addConfirmEmailField(RegisterEditText emailField) {
        // The confirmation uses the same email pattern, and its delegate also calls setEmail, so a
        // valid confirmation writes the email too.
        addRow(inflateRow(R.layout.common_registration_field), R.string.register_confirmEmail_hint, R.string.register_confirmEmail_error, EMAIL_PATTERN, true,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null, new RegisterEditTextBuilder$4(this));
        // registerEditText now holds the field just added, so primaryField is set on the
        // confirmation's Validation, not on the email field's.
        registerEditText.validation.primaryField = emailField;
        return registerEditText;
    }

    /**
     * The password is not stored by a delegate: the form reads it when it registers.
     */
    public final RegisterEditText addPasswordField() {
        return addRow(inflateRow(R.layout.common_registration_field), R.string.register_password_hint, R.string.register_password_error, PASSWORD_PATTERN, true,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null, null);
    }

    public final RegisterEditText addConfirmPasswordField(RegisterEditText passwordField) {
        addRow(inflateRow(R.layout.common_registration_field), R.string.register_confirmPassword_hint, R.string.register_confirmPassword_error, PASSWORD_PATTERN, true,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null, null);
        // Like addPasswordField, this row has no delegate; primaryField points the confirmation's
        // Validation at the given password field.
        registerEditText.validation.primaryField = passwordField;
        return registerEditText;
    }

    public final RegisterEditText addAddressField() {
        // Address, city and state are not required, so an empty value passes validation and the
        // delegate receives the empty text.
        return addRow(inflateRow(R.layout.common_registration_field), R.string.register_address_hint, R.string.register_address_error, null, false,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, null, new RegisterEditTextBuilder$8(this));
    }

    public final RegisterEditText addCityField() {
        return addRow(inflateRow(R.layout.common_registration_field), R.string.register_city_hint, R.string.register_city_error, null, false,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, null, new RegisterEditTextBuilder$5(this));
    }

    /**
     * The state is picked from a list when the field gains focus, so the listener fills it in.
     */
    public final RegisterEditText addStateField(View.OnFocusChangeListener statePicker) {
        // statePicker becomes the field's custom focus listener; it is the only add method that
        // passes one.
        return addRow(inflateRow(R.layout.common_registration_field), R.string.register_state_hint, R.string.register_state_error, null, false,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, statePicker, new RegisterEditTextBuilder$6(this));
    }

    public final RegisterEditText addZipCodeField() {
        // Required and exactly five digits, so "12345" passes while "1234" and "123456" fail.
        return addRow(inflateRow(R.layout.common_registration_field), R.string.register_zipCode_hint, R.string.register_zipCode_error, "\\d{5}", true,
                InputType.TYPE_CLASS_NUMBER, null, new RegisterEditTextBuilder$11(this));
    }

    /**
     * The phone row has a home / mobile choice: the checked button decides which number the digits
     * go to, and switching tints both buttons with tintList and tells the field which kind it holds.
     */
    public final RegisterEditText addPhoneField(ColorStateList tintList) {
        // The phone row uses its own layout, which must hold the radio group and both buttons
        // besides the registration field.
        View row = inflateRow(R.layout.common_registration_phone_field);
        RadioGroup phoneType = (RadioGroup) row.findViewById(R.id.registration_phone_type);
        RadioButton homeButton = (RadioButton) row.findViewById(R.id.registration_phone_home);
        RadioButton mobileButton = (RadioButton) row.findViewById(R.id.registration_phone_mobile);
        // homeButton is passed first, so the delegate stores home digits when it is checked and
        // mobile digits when mobileButton is.
        addRow(row, R.string.register_phone_hint, R.string.register_phone_error, PHONE_PATTERN, false,
                InputType.TYPE_CLASS_PHONE, null, new RegisterEditTextBuilder$9(this, homeButton, mobileButton));
        // Runs after addRow so that registerEditText is the phone field this listener updates.
        phoneType.setOnCheckedChangeListener(new RegisterEditTextBuilder$10(this, homeButton, tintList, mobileButton, registerEditText));
        return registerEditText;
    }

    public final RegisterEditText addBirthDateField() {
        // Date shaped as four, two and two digits joined by dashes, such as "1990-01-31".
        return addRow(inflateRow(R.layout.common_registration_field), R.string.register_birthDate_hint, R.string.register_birthDate_error, "\\d{4}-\\d{2}-\\d{2}", false,
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, null, new RegisterEditTextBuilder$7(this));
    }

    /**
     * The card row also has a scan button (registration_scan_button) for the form to wire.
     */
    public final RegisterEditText addCardNumberField() {
        // Card number of one or more digits, not required.
        return addRow(inflateRow(R.layout.common_registration_card_field), R.string.register_cardNumber_hint, R.string.register_cardNumber_error, "\\d+", false,
                InputType.TYPE_CLASS_NUMBER, null, new RegisterEditTextBuilder$12(this));
    }

    public final boolean isValidValue(String value) {
        // Each of these three passes the value straight to configurationManager and returns its
        // answer.
        return this.configurationManager.isValidValue(value);
    }

    public final String lookupValue(String value) {
        return this.configurationManager.lookupValue(value);
    }

    public final boolean isAllowedValue(String value) {
        return this.configurationManager.isAllowedValue(value);
    }
}
