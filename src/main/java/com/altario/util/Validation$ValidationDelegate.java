/*
 * Callback that Validation calls with a field's text once it passes.
 */
package com.altario.util;

public interface Validation$ValidationDelegate
  {
    
    void onValidValue(String value);
    
}
