/*
 * Holds a label's text and color, each starting as an empty string.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class ProductLabel implements Serializable {
    public String text = "";
    public String color = "";
}
