/*
 * Delegate for addZipCodeField that copies the field's text into the shared User's zip code once
 * validation accepts it.
 */
package com.altario.util;

public class RegisterEditTextBuilder$11 implements Validation$ValidationDelegate
  {
    
    final RegisterEditTextBuilder builder;
    
    public RegisterEditTextBuilder$11(RegisterEditTextBuilder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public final void onValidValue(String value){
        builder.user.zipCode = value;
    }
    
}
