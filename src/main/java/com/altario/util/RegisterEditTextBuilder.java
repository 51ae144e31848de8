package com.altario.util;

import android.view.View;
import android.widget.LinearLayout;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.User;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.misc.RegisterEditText;

import java.util.ArrayList;
import java.util.List;

public class RegisterEditTextBuilder {
    public RegisterEditText registerEditText;
    public List<View> views = new ArrayList<View>();
    public LinearLayout container;
    User user;
    public ConfigurationManager configurationManager;

    /**
     * Stores the container and user and takes the shared ConfigurationManager instance.
     */
    public RegisterEditTextBuilder(LinearLayout container, User user) {
        this.container = container;
        this.user = user;
        this.configurationManager = ConfigurationManager.getInstance();
    }

    /**
     * Looks up the view with id registration_field inside the given row view, so the row layout
     * must contain a RegisterEditText with that id or the cast fails. It installs the focus
     * listener and the validation, then returns the field.
     */
    public static RegisterEditText bindRegistrationField(View view, View.OnFocusChangeListener onFocusChangeListener, Validation validation) {
        RegisterEditText registerEditText = (RegisterEditText) view.findViewById(R.id.registration_field);
        registerEditText.setCustomFocusChangeListener(onFocusChangeListener);
        registerEditText.setValidation(validation);
        return registerEditText;
    }

    /**
     * Passes the value check straight to the ConfigurationManager.
     */
    public final boolean isValidValue(String value) {
        return this.configurationManager.isValidValue(value);
    }

    public final String lookupValue(String value) {
        return this.configurationManager.lookupValue(value);
    }

    public final boolean isAllowedValue(String value) {
        return this.configurationManager.isAllowedValue(value);
    }
}
