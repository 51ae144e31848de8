/*
 * Delegate for addBirthDateField that copies the field's text into the shared User's birth date
 * once validation accepts it.
 */
package com.altario.util;

public class RegisterEditTextBuilder$7 implements Validation$ValidationDelegate
  {
    
    final RegisterEditTextBuilder builder;
    
    public RegisterEditTextBuilder$7(RegisterEditTextBuilder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public final void onValidValue(String value){
        builder.user.birthDate = value;
    }
    
}
