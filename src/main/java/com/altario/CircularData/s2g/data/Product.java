/*
 * Carries one product's catalog, price, cart and image data, filled field by field. A copy
 * constructor makes a second instance sharing the same map, list and image objects. Java
 * serialization goes through readObject and writeObject, which must walk the fields in one fixed
 * order and leave out the three image fields. Ordering compares a key built from brand, name and
 * size, while equality rests on the sku alone, and compareTo checks that equality before building
 * the key.
 */
package com.altario.CircularData.s2g.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Product Data
 */
public class Product implements Serializable, Comparable {

    public String productId;
    public String brand;
    public String category;
    public String imageUrl;
    public String thumbnailUrl;
    public String description;
    public String price;
    public boolean onSale;
    public boolean available;
    public boolean featured;
    public boolean taxable;
    public boolean sponsored;
    public boolean isNew;
    /**
     * Starts true and quantity starts at 1 for objects built by a constructor; deserialized
     * objects take both from the stream instead.
     */
    public boolean checked = true;
    public String sku;
    public String unitPrice;
    public String unitOfMeasure;
    public String name;
    /**
     * Defaults to an empty string rather than null.
     */
    public String quantityLabel = "";
    public int quantity = 1;
    public int maxQuantity;
    public String largeImageUrl;
    public String size;
    public String upc;
    public String department;
    public String aisle;
    public String priceText;
    public String promoText;
    public String pricePerUnit;
    public String weightText;
    public String expirationDate;
    public String validFrom;
    public String validTo;

    public HashMap<String, String> attributes;
    public int sortOrder;

    public List<ProductLabel> labels;
    /**
     * thumbnail, image and thumbnailBitmap are never written by writeObject, so after
     * deserialization all three are null.
     */
    public Drawable thumbnail;

    public Bitmap image;

    public Bitmap thumbnailBitmap;

    public Product() {
    }

    public HashMap<String, String> extras;
    public Map<String, String> details;

    /**
     * Copies field by field: attributes, details, extras, labels and the images are the same
     * objects in both products, so changing the copy's map changes the original's.
     */
    public Product(Product pProduct) {
        this.productId = pProduct.productId;
        this.brand = pProduct.brand;
        this.category = pProduct.category;
        this.imageUrl = pProduct.imageUrl;
        this.thumbnailUrl = pProduct.thumbnailUrl;
        this.description = pProduct.description;
        this.price = pProduct.price;
        this.onSale = pProduct.onSale;
        this.available = pProduct.available;
        this.featured = pProduct.featured;
        this.taxable = pProduct.taxable;
        this.sponsored = pProduct.sponsored;
        this.isNew = pProduct.isNew;
        this.checked = pProduct.checked;
        this.sku = pProduct.sku;
        this.unitPrice = pProduct.unitPrice;
        this.unitOfMeasure = pProduct.unitOfMeasure;
        this.name = pProduct.name;
        this.quantityLabel = pProduct.quantityLabel;
        this.quantity = pProduct.quantity;
        this.maxQuantity = pProduct.maxQuantity;
        this.largeImageUrl = pProduct.largeImageUrl;
        this.size = pProduct.size;
        this.upc = pProduct.upc;
        this.department = pProduct.department;
        this.aisle = pProduct.aisle;
        this.priceText = pProduct.priceText;
        this.promoText = pProduct.promoText;
        this.pricePerUnit = pProduct.pricePerUnit;
        this.weightText = pProduct.weightText;
        this.expirationDate = pProduct.expirationDate;
        this.validFrom = pProduct.validFrom;
        this.validTo = pProduct.validTo;
        this.attributes = pProduct.attributes;
        this.thumbnail = pProduct.thumbnail;
        this.image = pProduct.image;
        this.thumbnailBitmap = pProduct.thumbnailBitmap;
        this.details = pProduct.details;
        this.extras = pProduct.extras;
        this.labels = pProduct.labels;
        this.sortOrder = pProduct.sortOrder;
    }

    // custom Serialization handling because a few instance variables are not Serializable.
    // Custom serialization won't work unless we have these methods:
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads in exactly writeObject's order and with the matching read call for each field; a
        // field added to one method must go in the same place in the other, or later fields read
        // the wrong values. Field initializers do not run here, so every default comes from the
        // stream.
        this.brand = (String) in.readObject();
        this.imageUrl = (String) in.readObject();
        this.description = (String) in.readObject();
        this.price = (String) in.readObject();
        this.onSale = in.readBoolean();
        this.sku = (String) in.readObject();
        this.unitPrice = (String) in.readObject();
        this.unitOfMeasure = (String) in.readObject();
        this.name = (String) in.readObject();
        this.quantityLabel = (String) in.readObject();
        this.quantity = in.readInt();
        this.maxQuantity = in.readInt();
        this.largeImageUrl = (String) in.readObject();
        this.size = (String) in.readObject();
        this.thumbnailUrl = (String) in.readObject();
        this.upc = (String) in.readObject();
        this.department = (String) in.readObject();
        this.attributes = (HashMap<String, String>) in.readObject();
        // details is declared as Map but cast to HashMap, so a stream holding another Map type
        // fails with ClassCastException.
        this.details = (HashMap<String, String>) in.readObject();
        this.extras = (HashMap<String, String>) in.readObject();
        this.sortOrder = in.readInt();
        this.productId = (String) in.readObject();
        this.category = (String) in.readObject();
        this.aisle = (String) in.readObject();
        this.priceText = (String) in.readObject();
        this.promoText = (String) in.readObject();
        this.pricePerUnit = (String) in.readObject();
        this.weightText = (String) in.readObject();
        // featured is read as a Boolean object because writeObject boxes it through writeObject,
        // whereas onSale goes through writeBoolean and readBoolean.
        this.featured = (Boolean) in.readObject();
        this.expirationDate = (String) in.readObject();
        this.validFrom = (String) in.readObject();
        this.validTo = (String) in.readObject();
        this.labels = (List<ProductLabel>) in.readObject();
        this.available = (Boolean) in.readObject();
        this.taxable = (Boolean) in.readObject();
        this.sponsored = (Boolean) in.readObject();
        this.isNew = (Boolean) in.readObject();
        this.checked = (Boolean) in.readObject();
    }

    /**
     * Writes only the listed fields; with no defaultWriteObject call, any field not named here is
     * lost, and every object written, including each ProductLabel in labels, must itself be
     * serializable.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.brand);
        out.writeObject(this.imageUrl);
        out.writeObject(this.description);
        out.writeObject(this.price);
        out.writeBoolean(this.onSale);
        out.writeObject(this.sku);
        out.writeObject(this.unitPrice);
        out.writeObject(this.unitOfMeasure);
        out.writeObject(this.name);
        out.writeObject(this.quantityLabel);
        out.writeInt(this.quantity);
        out.writeInt(this.maxQuantity);
        out.writeObject(this.largeImageUrl);
        out.writeObject(this.size);
        out.writeObject(this.thumbnailUrl);
        out.writeObject(this.upc);
        out.writeObject(this.department);
        out.writeObject(this.attributes);
        out.writeObject(this.details);
        out.writeObject(this.extras);
        out.writeInt(this.sortOrder);
        out.writeObject(this.productId);
        out.writeObject(this.category);
        out.writeObject(this.aisle);
        out.writeObject(this.priceText);
        out.writeObject(this.promoText);
        out.writeObject(this.pricePerUnit);
        out.writeObject(this.weightText);
        out.writeObject(this.featured);
        out.writeObject(this.expirationDate);
        out.writeObject(this.validFrom);
        out.writeObject(this.validTo);
        out.writeObject(this.labels);
        out.writeObject(this.available);
        out.writeObject(this.taxable);
        out.writeObject(this.sponsored);
        out.writeObject(this.isNew);
        out.writeObject(this.checked);
    }

    @Override
    public int compareTo(final Object other) {
        // Starts at -1, but every branch below replaces it.
        int result = -1;
        // A non-Product argument throws ClassCastException here.
        Product otherProduct = (Product) other;
        // A null argument gives 1, placing null before this product.
        if (otherProduct == null) {
            result = 1;
        } else if (this.equals(otherProduct)) {
            // Same sku gives 0 at once, whatever brand, name or size say.
            result = 0;
        } else {
            // The key joins brand, name and size in that order, skipping any that are null.
            StringBuilder entry1Values = new StringBuilder();
            StringBuilder entry2Values = new StringBuilder();
            if (this.brand != null) {
                entry1Values.append(this.brand);
            }
            if (otherProduct.brand != null) {
                entry2Values.append(otherProduct.brand);
            }
            if (this.name != null) {
                entry1Values.append(this.name);
            }
            if (otherProduct.name != null) {
                entry2Values.append(otherProduct.name);
            }
            if (this.size != null) {
                entry1Values.append(this.size);
            }
            if (otherProduct.size != null) {
                entry2Values.append(otherProduct.size);
            }
            // Lowercase, then drop all but ASCII letters and digits: "Acme", "Whole Milk", "1
            // Gal." give "acmewholemilk1gal"; letters such as "ă" are dropped too. Products with
            // different skus but the same key compare as 0.
            String e1 = entry1Values.toString().toLowerCase(Locale.getDefault()).replaceAll("[^A-Za-z0-9]", "");
            String e2 = entry2Values.toString().toLowerCase().replaceAll("[^A-Za-z0-9]", "");
            result = e1.compareTo(e2);
        }
        return result;
    }

    public boolean equals(final Object obj) {
        // A product equals another only when both skus are non-null and compare as equal; the
        // identity check still makes a null-sku product equal to itself.
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (!(obj instanceof Product)) {
            result = false;
        } else {
            Product other = (Product) obj;
            // A null sku equals no other product's sku.
            if (this.sku == null || other.sku == null || this.sku.compareTo(other.sku) != 0) {
                result = false;
            }
        }
        return result;
    }

}
