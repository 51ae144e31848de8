/*
 * Holds one selectable district; toString returns its name, so list widgets show that.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class DistrictOption implements Serializable {
    public String districtId;
    public String name;
    public boolean selected;

    @Override
    public String toString() {
        return this.name;
    }
}
