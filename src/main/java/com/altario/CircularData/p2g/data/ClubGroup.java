/*
 * Holds one group within a club: its elements, count and limit, occurrence bounds, orientation,
 * level and sort order.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

public class ClubGroup {
    public int groupId;
    public int count;
    public int limit;
    public String name;
    public String description;
    public int level;
    public List<ClubGroupElement> elements;
    public String orientation;
    public int minOccurs;
    public int maxOccurs;
    public int sortOrder;
}
