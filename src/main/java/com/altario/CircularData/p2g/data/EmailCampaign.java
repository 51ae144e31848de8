/*
 * Holds one email campaign's identity, recipient count and send state, plus flags for where it is
 * displayed and whether users are opted in by default.
 */
package com.altario.CircularData.p2g.data;

public class EmailCampaign {
    public String campaignId;
    public String name;
    public String subject;
    public int recipientCount;
    public boolean scheduled;
    public boolean sent;
    public boolean enabled;
    public String description;
    public String displayName;
    public boolean defaultOptIn;
    public boolean editDisplay;
    public boolean registrationDisplay;
    public int sort;
}
