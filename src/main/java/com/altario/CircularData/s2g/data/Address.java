/*
 * Plain data holder of one postal address with two phone numbers and delivery instructions.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * One entry of the address book; kept in the Serializable AddressBook, so it is Serializable too.
 */
public class Address implements Serializable {
    public String id;
    public String firstName;
    public String lastName;
    public String street1;
    public String street2;
    public String street3;
    public String city;
    public String region;
    public String countryCode;
    public String postalCode;
    public String phone1;
    /**
     * Each IsMobile flag belongs to the phone field just before it and defaults to false.
     */
    public boolean phone1IsMobile;
    public String phone2;
    public boolean phone2IsMobile;
    public String instructions;
}
