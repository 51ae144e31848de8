/*
 * Wires the sign-in fragment's email and password fields and its three buttons to the fragment.
 * Each view is looked up in the source and stored in a fragment field where it has one. If found,
 * it gets a listener that calls back into the fragment. The focus listeners forward only the new
 * focus flag. The click listeners are debounced. reset clears only the stored fields.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.ShopRiteCircular.R;

/**
 * Binds the sign-in fields and buttons; every binding is optional, so a layout without a view
 * leaves its field null and its listener unset.
 */
public class SignInFragment$$ViewInjector<T extends com.altario.p2g.fragments.SignInFragment> implements Injector<T> {
    @Override
    public void inject(final Finder finder, final T target, Object source) {
        View view;
        // The null passed as description means a missing view is simply returned as null rather
        // than reported.
        view = finder.findOptionalView(source, R.id.signin_email_editText, null);
        // The description string is used only in the error raised when the found view cannot be
        // cast to the field's type.
        target.emailEditText = finder.castView(view, R.id.signin_email_editText, "field 'emailEditText' and method 'onEmailEditTextFocusChanged'");
        if (view != null) {
            // The fragment gets only the focus flag (true on gaining focus, false on losing it),
            // not the view.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View p0, boolean p1) {
                    target.onEmailEditTextFocusChanged(p1);
                }
            });
        }
        view = finder.findOptionalView(source, R.id.signin_password_editText, null);
        target.passwordEditText = finder.castView(view, R.id.signin_password_editText, "field 'passwordEditText' and method 'onPasswordEditTextFocusChanged'");
        if (view != null) {
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View p0, boolean p1) {
                    target.onPasswordEditTextFocusChanged(p1);
                }
            });
        }
        view = finder.findOptionalView(source, R.id.signin_forgotPassword_button, null);
        target.forgotPasswordButton = finder.castView(view, R.id.signin_forgotPassword_button, "field 'forgotPasswordButton' and method 'forgotPasswordClicked'");
        if (view != null) {
            // ButterKnife's DebouncingOnClickListener calls doClick only when no other debounced
            // click has already been handled in the same frame. A double tap therefore triggers
            // one action.
            view.setOnClickListener(new DebouncingOnClickListener() {

                @Override
                public void doClick(View p0) {
                    target.forgotPasswordClicked();
                }
            });
        }
        // The register and sign-in buttons get listeners but are stored in no field, so reset has
        // nothing to clear for them.
        view = finder.findOptionalView(source, R.id.signin_register_button, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {

                @Override
                public void doClick(View p0) {
                    target.onRegisterClicked();
                }
            });
        }
        view = finder.findOptionalView(source, R.id.signin_submitSignIn_button, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {

                @Override
                public void doClick(View p0) {
                    target.onSignInClicked();
                }
            });
        }
    }

    @Override
    public void reset(T target) {
        target.emailEditText = null;
        target.passwordEditText = null;
        target.forgotPasswordButton = null;
    }
}
