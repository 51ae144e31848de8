/*
 * Holds a named list with its id and its items as a string-to-string map.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.HashMap;

public class MyList implements Serializable {
    public String listId;
    public String name;

    public HashMap<String, String> items;
}
