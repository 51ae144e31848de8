/*
 * Binds the three text fields of a MwgTermsAndConditionsView to views looked up by id in the given
 * source, and nulls them again on reset. inject must run before the view uses those fields.
 * findRequiredView fails when an id is absent, and the quoted string names the field in that
 * failure.
 */
package com.altario.p2g.gui.misc;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.altario.ShopRiteCircular.R;

public class MwgTermsAndConditionsView$$ViewInjector<T extends MwgTermsAndConditionsView> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hosted_by_mwg, "field 'hostedByMwgTextView'");
    target.hostedByMwgTextView = (TextView) finder.castView(view, R.id.hosted_by_mwg, "field 'hostedByMwgTextView'");
    view = finder.findRequiredView(source, R.id.register_mwgPolicy_button, "field 'policyTextView'");
    target.policyTextView = (TextView) finder.castView(view, R.id.register_mwgPolicy_button, "field 'policyTextView'");
    view = finder.findRequiredView(source, R.id.register_mwgTerms_button, "field 'termsTextView'");
    target.termsTextView = (TextView) finder.castView(view, R.id.register_mwgTerms_button, "field 'termsTextView'");
  }

  /**
   * Clears the bound fields so the target no longer holds the views. Calling methods on them after
   * this throws a NullPointerException.
   */
  @Override public void reset(T target) {
    target.hostedByMwgTextView = null;
    target.policyTextView = null;
    target.termsTextView = null;
  }
}
