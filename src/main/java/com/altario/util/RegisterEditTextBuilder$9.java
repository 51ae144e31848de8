/*
 * Phone validation delegate that stores the accepted number, cut to its first ten digits, as the
 * home or mobile phone depending on which radio button is checked. With neither button checked
 * nothing is stored.
 */
package com.altario.util;

import android.widget.RadioButton;

public class RegisterEditTextBuilder$9 implements Validation$ValidationDelegate
  {
    
    final RegisterEditTextBuilder builder;
    
    final RadioButton button;
    
    final RadioButton otherButton;
    
    public RegisterEditTextBuilder$9(RegisterEditTextBuilder builder, RadioButton button, RadioButton otherButton)
    {
        this.builder = builder;
        this.button = button;
        this.otherButton = otherButton;
    }
    
    @Override
    public final void onValidValue(String value){
        
        // the checked radio button decides which phone number receives the digits
        if(button.isChecked()){
            // For example, toDigits of "(555) 123-4567" gives "5551234567".
            builder.user.homePhone = ValueFormatter.toDigits(value);
        }else if(otherButton.isChecked()) {
            builder.user.mobilePhone = ValueFormatter.toDigits(value);
        }
    }
    
}
