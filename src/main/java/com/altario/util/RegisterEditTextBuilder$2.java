/*
 * Delegate for addLastNameField that copies the field's text into the shared User's last name once
 * validation accepts it.
 */
package com.altario.util;

public class RegisterEditTextBuilder$2 implements Validation$ValidationDelegate
  {
    
    final RegisterEditTextBuilder builder;
    
    public RegisterEditTextBuilder$2(RegisterEditTextBuilder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public final void onValidValue(String value){
        builder.user.lastName = value;
    }
    
}
