/*
 * Delegate for addAddressField that copies the field's text into the shared User's address once
 * validation accepts it.
 */
package com.altario.util;

public class RegisterEditTextBuilder$8 implements Validation$ValidationDelegate
  {
    
    final RegisterEditTextBuilder builder;
    
    public RegisterEditTextBuilder$8(RegisterEditTextBuilder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public final void onValidValue(String value){
        builder.user.address = value;
    }
    
}
