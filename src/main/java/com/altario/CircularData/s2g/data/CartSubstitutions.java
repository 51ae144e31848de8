/*
 * Holds whether substitutions are allowed, a message, and substitutions as a string-to-string map.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.HashMap;

public class CartSubstitutions implements Serializable {

    public boolean allowSubstitutions;
    public String message;
    public HashMap<String, String> substitutions;

}
