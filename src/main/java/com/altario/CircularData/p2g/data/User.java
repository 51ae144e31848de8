/*
 * Plain mutable holder of the user's profile fields.
 */
package com.altario.CircularData.p2g.data;

/**
 * Signed-in user's profile, filled from the user service or from the registration form.
 */
public class User {
    public String userId;
    public String guid;
    public String externalGuid;
    public String customerAdGuid;
    public String email;
    /**
     * Sent by WSManagerUserApi.serializeUser only when it is asked to include the password.
     */
    public String password;
    public String firstName;
    public String lastName;
    public String fsn;
    public String cardNumber;
    public String birthDate;
    public String homePhone;
    public String workPhone;
    public String mobilePhone;
    public String address;
    public String address2;
    public String city;
    public String state;
    public String zipCode;
    public String storeId;
    /**
     * Boxed, so null ("not given") differs from false; serializeUser leaves the AcceptTerms
     * element out when it is null.
     */
    public Boolean acceptTerms;
    public boolean requiresUpdate;
    public UserError userError;

    public final void setEmail(String email) {
        this.email = email;
    }
}
