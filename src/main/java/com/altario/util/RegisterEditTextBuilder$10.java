/*
 * Radio group listener for the phone row's home / mobile choice, built by addPhoneField with the
 * home button as button and the mobile button as otherButton. On every change it re-tints the left
 * drawable of both buttons with the same ColorStateList, so each shows the color for its new
 * checked state. It then tells the phone field whether it now holds a mobile number. Both buttons
 * must have a left compound drawable, since tinting calls mutate on it.
 */
package com.altario.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.altario.p2g.gui.misc.RegisterEditText;

public class RegisterEditTextBuilder$10 implements RadioGroup.OnCheckedChangeListener
  {
    
    final RegisterEditTextBuilder builder;
    
    final RadioButton button;
    
    final ColorStateList tintList;
    
    final RadioButton otherButton;
    
    final RegisterEditText editText;
    
    public RegisterEditTextBuilder$10(RegisterEditTextBuilder builder, RadioButton button, ColorStateList tintList, RadioButton otherButton, RegisterEditText editText)
    {
        this.builder = builder;
        this.button = button;
        this.tintList = tintList;
        this.otherButton = otherButton;
        this.editText = editText;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        Drawable buttonDrawable = button.getCompoundDrawables()[0];
        buttonDrawable = TintUtils.tintDrawableWithList(buttonDrawable, tintList, PorterDuff.Mode.SRC_IN);
        // Index 0 of getCompoundDrawables is the left drawable, and setting with intrinsic bounds
        // replaces all four slots, so any top, right or bottom drawable is cleared.
        button.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);
        
        Drawable otherDrawable = otherButton.getCompoundDrawables()[0];
        otherDrawable = TintUtils.tintDrawableWithList(otherDrawable, tintList, PorterDuff.Mode.SRC_IN);
        otherButton.setCompoundDrawablesWithIntrinsicBounds(otherDrawable, null, null, null);
        
        editText.setMobilePhone(otherButton.isChecked());
    }
    
}
