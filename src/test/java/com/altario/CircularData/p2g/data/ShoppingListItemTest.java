/*
 * Checks that a CircularItem keeps its fields through Java serialization, and that Ingredient and
 * ProductItem equality follows their identifying field, so that duplicate items collapse into one.
 */
package com.altario.CircularData.p2g.data;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shopping list items as the lists compare them, and as they come back from a stream. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListItemTest {

    @Test
    public void aCircularItemReadBackKeepsItsDateTextCategoryAndProductFields() throws Exception {
        CircularItem item = new CircularItem();
        item.setDate(new Date(1709640000000L)); // March 5 2024, noon GMT
        item.categoryName = "Dairy";
        item.description = "Whole milk";
        item.price = "$2.49";
        item.syncStatus = "pending";
        // The item is written with standard Java serialization into an in-memory buffer and read
        // back from those same bytes, so any field left out of the serialized form would come back
        // empty here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(item);

        CircularItem back = (CircularItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The date is set through setDate, but the copy is checked through formattedDate, its
        // two-digit month/day/year text, so that text has to come back with the copy.
        assertEquals("03/05/24", back.formattedDate);
        assertEquals("Dairy", back.categoryName);
        assertEquals("Whole milk", back.description);
        assertEquals("$2.49", back.price);
        assertEquals("pending", back.syncStatus);
    }

    @Test
    public void itemsAlikeAreEqualAndProductsWithOneUpcHashAlike() {
        Ingredient flour = new Ingredient();
        flour.setName("Flour");
        Ingredient sameFlour = new Ingredient();
        sameFlour.setName("Flour");
        assertEquals(flour, sameFlour);

        ProductItem listed = new ProductItem();
        listed.upc = "41";
        listed.setProductId(7);
        ProductItem scanned = new ProductItem();
        scanned.upc = "41";
        // The two items share a upc, but only one has a product id, so equality here rests on upc
        // alone; a HashSet of both has size 1, which shows their hash codes agree as well.
        assertEquals(listed, scanned);
        assertEquals(1, new java.util.HashSet<ProductItem>(java.util.Arrays.asList(listed, scanned)).size());
    }
}
