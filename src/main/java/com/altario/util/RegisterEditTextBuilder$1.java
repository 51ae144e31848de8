/*
 * Delegate for addFirstNameField that copies the field's text into the shared User's first name
 * once validation accepts it.
 */
package com.altario.util;

public class RegisterEditTextBuilder$1 implements Validation$ValidationDelegate
  {
    
    final RegisterEditTextBuilder builder;
    
    public RegisterEditTextBuilder$1(RegisterEditTextBuilder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public final void onValidValue(String value){
        builder.user.firstName = value;
    }
    
}
