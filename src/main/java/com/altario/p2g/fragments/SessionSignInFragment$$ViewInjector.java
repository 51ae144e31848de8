/*
 * Connects a SessionSignInFragment to its inflated layout. inject first lets the base injector
 * bind the parent class's views, then fills this fragment's email, password and forgot-password
 * fields and routes two buttons' clicks to fragment methods; reset clears the same fields.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.ShopRiteCircular.R;

public class SessionSignInFragment$$ViewInjector<T extends com.altario.p2g.fragments.SessionSignInFragment>
        extends SignInFragment$$ViewInjector<T> {
    @Override
    public void inject(final Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        // Both text fields are looked up as optional, so either stays null when the layout has no
        // view with that id.
        target.emailEditText = finder.castView(finder.findOptionalView(source, R.id.signin_email_editText, null), R.id.signin_email_editText, "field 'emailEditText'");
        target.passwordEditText = finder.castView(finder.findOptionalView(source, R.id.signin_password_editText, null), R.id.signin_password_editText, "field 'passwordEditText'");
        View view;
        // This button is required, and the one lookup serves both the field and the click
        // listener.
        view = (View) finder.findRequiredView(source, R.id.signin_forgotPassword_button, "method 'forgotPasswordClicked'");
        target.forgotPasswordButton = finder.castView(view, R.id.signin_forgotPassword_button, "field 'forgotPasswordButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clicked) {
                target.forgotPasswordClicked();
            }
        });
        // The submit button only gets a click listener and is never kept in a field.
        view = (View) finder.findRequiredView(source, R.id.signin_submitSignIn_button, "method 'onSignInClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clicked) {
                target.onSignInClicked();
            }
        });
    }

    @Override
    public void reset(final T target) {
        super.reset(target);

        // Only the fields are cleared; listeners already set stay on their views.
        target.emailEditText = null;
        target.passwordEditText = null;
        target.forgotPasswordButton = null;
    }
}
