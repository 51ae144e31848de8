/*
 * Holds one product shown on a circular page, adding page, image, date range and area data to
 * ProductItem, and serializes itself field by field through readObject and writeObject. setDate is
 * the one place that keeps date and formattedDate in step, and readObject goes through it, so
 * formattedDate is rebuilt on read rather than stored.
 */
package com.altario.CircularData.p2g.data;

import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class CircularItem extends ProductItem implements Serializable, Cloneable {
    public String title;
    public String imageUrl;
    public String pageUrl;
    public String formattedDate;
    public String pageNumber;
    public Date startDate;
    public Date endDate;
    public Date date;
    /**
     * Not written by writeObject at any level, so it comes back null after deserialization.
     */
    public AreaCoordinates area;
    public String categoryName;

    public CircularItem() {
    }

    // The read order must match the write order in writeObject.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Java serialization has already run ProductItem's own readObject before this one, so the
        // inherited values read here replace those just restored.
        this.quantity = in.readInt();
        this.stockCount = in.readInt();
        this.catalogId = in.readLong();
        this.brand = ((String) in.readObject());
        this.size = ((String) in.readObject());
        this.unit = ((String) in.readObject());
        this.upc = ((String) in.readObject());
        this.expirationDate = ((Date) in.readObject());
        this.category = ((String) in.readObject());
        this.subcategory = ((String) in.readObject());
        this.price = ((String) in.readObject());
        this.position = in.readInt();
        this.timestamp = in.readLong();
        this.code = ((String) in.readObject());
        this.name = ((String) in.readObject());
        this.note = ((String) in.readObject());
        this.source = ((String) in.readObject());
        this.title = ((String) in.readObject());
        this.startDate = ((Date) in.readObject());
        this.endDate = ((Date) in.readObject());
        this.imageUrl = ((String) in.readObject());
        this.pageUrl = ((String) in.readObject());
        // Goes through setDate rather than a field store so that formattedDate is recomputed from
        // the restored date.
        setDate((Date) in.readObject());
        this.pageNumber = ((String) in.readObject());
        this.categoryName = ((String) in.readObject());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the inherited ProductItem and ShoppingListItem fields again after their own
        // levels have written them; productId, description and syncStatus rely on ProductItem's
        // level alone.
        out.writeInt(this.quantity);
        out.writeInt(this.stockCount);
        out.writeLong(this.catalogId);
        out.writeObject(this.brand);
        out.writeObject(this.size);
        out.writeObject(this.unit);
        out.writeObject(this.upc);
        out.writeObject(this.expirationDate);
        out.writeObject(this.category);
        out.writeObject(this.subcategory);
        out.writeObject(this.price);
        out.writeInt(this.position);
        out.writeLong(this.timestamp);
        out.writeObject(this.code);
        out.writeObject(this.name);
        out.writeObject(this.note);
        out.writeObject(this.source);
        out.writeObject(this.title);
        out.writeObject(this.startDate);
        out.writeObject(this.endDate);
        out.writeObject(this.imageUrl);
        out.writeObject(this.pageUrl);
        out.writeObject(this.date);
        out.writeObject(this.pageNumber);
        out.writeObject(this.categoryName);
    }

    /**
     * Items of a category or page are listed in the order of their names.
     */
    public final String getSortKey() {
        return getName();
    }

    public final void setDate(Date dt) {
        // formattedDate is built with DateFormatUtils.formatDate and the pattern MM/dd/yy, so it
        // follows every change made through this setter; assigning date directly leaves
        // formattedDate unchanged.
        this.date = dt;
        this.formattedDate = DateFormatUtils.formatDate(dt, "MM/dd/yy");
    }
}
