package com.altario.util;

public class RegisterEditTextBuilder$12 implements Validation$ValidationDelegate
  {
    
    final RegisterEditTextBuilder builder;
    
    public RegisterEditTextBuilder$12(RegisterEditTextBuilder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public final void onValidValue(String value){
        // Runs only after validation passes and stores the field text as the card number, which
        // the user service reads as the FSN.
        builder.user.fsn = value;
    }
    
}
