/*
 * Holds an error code and a message meant for the user.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class UserError implements Serializable {
    public String code;
    public String message;
}
