/*
 * Plain data holder. WSManagerUserApi.serializeClubs writes only elementId and defaultValue back
 * to the service.
 */
package com.altario.CircularData.p2g.data;

/**
 * One input of a club group: its type (2 text, 3 date, 4 boolean), validation rules and value.
 */
public class ClubGroupElement {
    public int elementId;
    public int type;
    public String typeName;
    public String name;
    public String description;
    public boolean required;
    public int sortOrder;
    public String regEx;
    public String regExFailMessage;
    /**
     * Also carries the value the user enters, since serializeClubs sends this field as the
     * element's content.
     */
    public String defaultValue;
    public String placeholder;
    public int floorLimit;
    public int ceilingLimit;
    public String serverError;
}
