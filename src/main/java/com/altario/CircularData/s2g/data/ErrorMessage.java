/*
 * Pairs an int error code with a message text; both constructors are available.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    public int code;

    public String message;

    public ErrorMessage() {
    }

    public ErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
