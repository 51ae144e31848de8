/*
 * Holds one page of a circular with its image, page number and size; zoom starts at 1.0.
 */
package com.altario.CircularData.p2g.data;

public class CircularPage
{
    public long pageId;
    public String title;
    public String imageUrl;
    public int pageNumber;
    public int width;
    public int height;
    public float zoom = 1.0F;
}
