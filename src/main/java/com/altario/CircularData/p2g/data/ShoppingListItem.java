/*
 * Base record for an entry on a shopping list, holding the name, note, source, code and flags
 * shared by coupons, rewards, products, receipts and ingredients. Several fields carry two
 * meanings: timestamp doubles as the category id, note as the description and position as the item
 * type, so each pair of setters overwrites the other. The source string drives both getSourceType
 * and getSortingType. equals and hashCode read the same eight fields, which keeps them consistent.
 * Coupon, ProductItem and Reward replace this equality with their own keys.
 */
package com.altario.CircularData.p2g.data;

import com.altario.CircularData.p2g.data.enums.SortingTypeBySourceEnum;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ShoppingListItem implements Serializable {
    protected String name;
    protected String note;
    protected String source;
    protected String code;
    protected long timestamp;
    protected int position;
    protected boolean visible;
    protected boolean checked;

    public ShoppingListItem() {
        // Items start visible; checked starts false and the numeric fields start at zero.
        this.visible = true;
    }

    public String getName() {
        return this.name;
    }

    public final void setPosition(int newPosition) {
        this.position = newPosition;
    }

    public void setName(String name) {
        this.name = name;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setTimestamp(long timeStamp) {
        this.timestamp = timeStamp;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final Integer getPosition() {
        // Boxes the int position into an Integer, which is never null here.
        return this.position;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final String getCode() {
        return this.code;
    }

    /**
     * The category id is kept in timestamp, which is what the database and the managers store as
     * the category column.
     */
    public final long getCategoryId() {
        return this.timestamp;
    }

    public final void setCategoryId(long categoryId) {
        // Writes the same field as setTimestamp, so whichever setter runs last wins.
        this.timestamp = categoryId;
    }

    /**
     * The description is kept in note.
     */
    public final void setDescription(String description) {
        this.note = description;
    }

    /**
     * The item type (0 coupon, 1 reward, 2 to 4 circular item, 5 featured product) is kept in
     * position.
     */
    public final void setItemType(int itemType) {
        // Shares the field with setPosition and getPosition, so an item cannot hold a list
        // position and a type at the same time.
        this.position = itemType;
    }

    /**
     * Maps the source string by exact, case-sensitive match: DigitalCoupons 0, Circular 1,
     * CustomerDefined 2, ShoppingApp 3, Recipe 4, Rewards 5; any other text gives -1, so
     * "circular" in lower case gives -1. A null source throws NullPointerException, as any switch
     * on a null String does.
     */
    public int getSourceType() {
        int sourceType = -1;
        switch (this.source) {
            case "DigitalCoupons":
                sourceType = 0;
                break;
            case "Circular":
                sourceType = 1;
                break;
            case "CustomerDefined":
                sourceType = 2;
                break;
            case "ShoppingApp":
                sourceType = 3;
                break;
            case "Recipe":
                sourceType = 4;
                break;
            case "Rewards":
                sourceType = 5;
        }
        return sourceType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ShoppingListItem)) {
            return false;
        }
        ShoppingListItem item = (ShoppingListItem)obj;
        // EqualsBuilder compares object fields null-safely, so two null names count as equal.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.name, item.name);
        builder.append(this.note, item.note);
        builder.append(this.source, item.source);
        builder.append(this.code, item.code);
        builder.append(this.timestamp, item.timestamp);
        builder.append(this.position, item.position);
        builder.append(this.visible, item.visible);
        builder.append(this.checked, item.checked);
        return builder.isEquals();
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getSource() {
        return this.source;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(this.name);
        hcb.append(this.note);
        hcb.append(this.source);
        hcb.append(this.code);
        hcb.append(this.timestamp);
        hcb.append(this.position);
        hcb.append(this.visible);
        hcb.append(this.checked);
        return hcb.toHashCode();
    }

    /**
     * Circular and ShoppingApp both give PRODUCT_ITEMS. Recipe, which getSourceType numbers 4, and
     * any unknown text give null, so callers must handle a null result. A null source throws, as
     * in getSourceType.
     */
    public final SortingTypeBySourceEnum getSortingType() {
        SortingTypeBySourceEnum result;
        switch (this.source) {
            case "Circular":
                result = SortingTypeBySourceEnum.PRODUCT_ITEMS;
                break;
            case "Rewards":
                result = SortingTypeBySourceEnum.REWARDS;
                break;
            case "CustomerDefined":
                result = SortingTypeBySourceEnum.PRODUCT_USER;
                break;
            case "DigitalCoupons":
                result = SortingTypeBySourceEnum.COUPONS;
                break;
            case "ShoppingApp":
                result = SortingTypeBySourceEnum.PRODUCT_ITEMS;
                break;
            default:
                result = null;
        }
        return result;
    }
}
