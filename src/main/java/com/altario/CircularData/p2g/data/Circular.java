/*
 * Holds one circular: its code, title, run dates and the urls of its image, PDF and thumbnail.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class Circular
        implements Serializable
{
    public String code;
    public String title;
    public RunDate runDate;
    public String imageUrl;
    public String pdfUrl;
    public String thumbnail;
}
