/*
 * Holds a catalog product on the shopping list, extending ShoppingListItem with brand, size,
 * pricing and stock fields. It controls its own serialized form through a matching readObject and
 * writeObject pair. Equality uses the strongest identifier both items share: upc first, then
 * productId, then code. CircularItem and FeaturedProduct build on it.
 */
package com.altario.CircularData.p2g.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProductItem extends ShoppingListItem implements Serializable, Cloneable {
    public String description;
    public String brand;
    public String size;
    public String unit;
    public String category;
    public String subcategory;
    public String upc;
    /**
     * Package-private, with no accessor in this class, so only code in this package reads or sets
     * it directly.
     */
    long catalogId;
    protected long productId;
    public Date expirationDate;
    public String price;
    public int quantity;
    public int stockCount;
    public String syncStatus;

    public ProductItem() {
    }

    // The read order must match the write order in writeObject.
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // ShoppingListItem fields are not read here; Java serialization restores them by default
        // at that class level before this method runs.
        this.quantity = in.readInt();
        this.stockCount = in.readInt();
        this.productId = in.readLong();
        this.catalogId = in.readLong();
        this.brand = ((String) in.readObject());
        this.size = ((String) in.readObject());
        this.unit = ((String) in.readObject());
        this.upc = ((String) in.readObject());
        this.expirationDate = ((Date) in.readObject());
        this.category = ((String) in.readObject());
        this.subcategory = ((String) in.readObject());
        this.description = ((String) in.readObject());
        this.price = ((String) in.readObject());
        this.syncStatus = ((String) in.readObject());
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // Each write must have a read of the same type at the same position in readObject, or
        // every later field is read from the wrong bytes.
        out.writeInt(this.quantity);
        out.writeInt(this.stockCount);
        out.writeLong(this.productId);
        out.writeLong(this.catalogId);
        out.writeObject(this.brand);
        out.writeObject(this.size);
        out.writeObject(this.unit);
        out.writeObject(this.upc);
        out.writeObject(this.expirationDate);
        out.writeObject(this.category);
        out.writeObject(this.subcategory);
        out.writeObject(this.description);
        out.writeObject(this.price);
        out.writeObject(this.syncStatus);
    }

    public final void setProductId(long productId) {
        this.productId = productId;
    }

    public final long getProductId() {
        return this.productId;
    }

    /**
     * The client id sent to the list service is the local id held in code.
     */
    public final String getClientId() {
        return this.code;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductItem)) {
            return false;
        }
        ProductItem item = (ProductItem) obj;
        // Example: A has upc null and productId 7, B has upc "0123" and productId 7. The upc rule
        // is skipped because one upc is null, and the productId rule returns true. With upcs "1"
        // and "2" the result is false, whatever the ids.
        if ((this.upc != null) && (item.upc != null)) {
            return this.upc.equals(item.upc);
        }
        if ((this.productId != 0L) && (item.productId != 0L)) {
            return this.productId == item.productId;
        }
        // Reached only when neither earlier rule applies; a null code on this side gives false.
        return (this.code != null) && (this.code.equals(item.getCode()));
    }

    /**
     * Hashes the upc alone, the key equals compares first, so items equal by upc hash alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.upc);
        return builder.hashCode();
    }
}
