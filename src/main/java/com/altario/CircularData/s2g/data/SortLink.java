package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class SortLink implements Serializable {
    public String label;
    public String url;
}
