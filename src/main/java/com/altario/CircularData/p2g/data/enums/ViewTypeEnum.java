package com.altario.CircularData.p2g.data.enums;

/**
 * List of type view
 */
public enum ViewTypeEnum {
    /**
     * Display mode for a view, either minimized or normal.
     */
    MINIMIZED,
    NORMAL
}
