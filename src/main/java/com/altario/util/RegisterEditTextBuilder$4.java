/*
 * Delegate for addConfirmEmailField that also passes the accepted confirmation text to the shared
 * User's setEmail.
 */
package com.altario.util;

public class RegisterEditTextBuilder$4 implements Validation$ValidationDelegate
  {
    
    final RegisterEditTextBuilder builder;
    
    public RegisterEditTextBuilder$4(RegisterEditTextBuilder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public final void onValidValue(String value){
        builder.user.setEmail(value);
    }
    
}
