/*
 * Delegate for addEmailField that passes the field's text to the shared User's setEmail once
 * validation accepts it.
 */
package com.altario.util;

public class RegisterEditTextBuilder$3 implements Validation$ValidationDelegate
  {
    
    final RegisterEditTextBuilder builder;
    
    public RegisterEditTextBuilder$3(RegisterEditTextBuilder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public final void onValidValue(String value){
        builder.user.setEmail(value);
    }
    
}
