/*
 * Holds a loyalty reward on the shopping list, with its value, dates, point history and
 * transactions. The reward's status, not its source string, decides its source type. Equality uses
 * timestamp together with name, note and code2, and hashCode covers the same fields.
 */
package com.altario.CircularData.p2g.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Reward extends ShoppingListItem {
    public String value;
    public String sku;
    public String terms;
    public String barcode;
    public String category;
    public String imageUrl;
    public String expiry;
    public String code2;
    public String detail;
    public String title;
    public Date startDate;
    public String brand;
    public Date endDate;
    public List<PointValue> pointValues;
    public List<Transaction> transactions;
    public int status;

    public Reward() {
        // Both lists start empty, so they are not null unless a caller replaces them.
        this.pointValues = new ArrayList();
        this.transactions = new ArrayList();
    }

    @Override
    public final int getSourceType()
    {
        // Statuses 0, 2 and 3 give 5, and status 1 gives 6; any other value, such as 4 or -1,
        // falls through to -1.
        if ((this.status != 0) && (this.status != 3) && (this.status != 2)) {
            if (this.status == 1) {
                return 6;
            }
        } else {
            return 5;
        }
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Reward)) {
            return false;
        }
        Reward other = (Reward) obj;

        // Each pair of clauses makes one null-safe match, true when the field is equal on both
        // sides or null on both. Example: names null and null pass, while null and "A" fail.
        return (this.timestamp == other.getTimestamp()) && ((this.name == null) || (this.name.equals(other.getName()))) && ((this.name != null) || (other.getName() == null)) && ((this.note == null) || (this.note.equals(other.getNote()))) && ((this.note != null) || (other.getNote() == null)) && ((this.code2 == null) || (this.code2.equals(other.code2))) && ((this.code2 != null) || (other.code2 == null));
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.timestamp);
        builder.append(this.name);
        builder.append(this.note);
        builder.append(this.code2);
        return builder.toHashCode();
    }
}
