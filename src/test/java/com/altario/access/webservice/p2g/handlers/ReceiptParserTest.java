/*
 * Checks ReceiptParser.parseReceipts, which reads each object of a "Receipts" array into a Receipt
 * and picks the receipt's addresses from its Links list by each link's Rel value.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altario.CircularData.p2g.data.Receipt;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptParserTest {

    @Test
    public void readsEachReceiptWithItsLinks() throws Exception {
        // ItemCount arrives as a string and stays one, while TotalSavingsAmount is a JSON number
        // and is read as a double.
        List<Receipt> receipts = ReceiptParser.parseReceipts(new JSONObject("{\"Receipts\":[{\"Id\":\"R1\","
                + "\"TotalAmountFormatted\":\"$12.50\",\"ItemCount\":\"3\",\"TotalSavingsAmount\":1.25,"
                + "\"Links\":[{\"Rel\":\"self\",\"Uri\":\"http://localhost/r/R1\"},"
                + "{\"Rel\":\"receipt.email.request\",\"Uri\":\"http://localhost/r/R1/email\"}]}]}"));

        assertEquals(1, receipts.size());
        Receipt receipt = receipts.get(0);
        assertEquals("R1", receipt.receiptNumber);
        assertEquals("$12.50", receipt.totalAmountFormatted);
        assertEquals("3", receipt.itemCount);
        assertEquals(1.25, receipt.totalSavingsAmount, 0.001);
        // The link with Rel "self" becomes uri, and the one with Rel "receipt.email.request"
        // becomes emailRequestUri.
        assertEquals("http://localhost/r/R1", receipt.uri);
        assertEquals("http://localhost/r/R1/email", receipt.emailRequestUri);
    }

    @Test
    public void anAnswerWithoutReceiptsGivesNoList() throws Exception {
        // A missing "Receipts" key gives null, while an empty array gives an empty list, so
        // callers have to tell the two cases apart.
        assertNull(ReceiptParser.parseReceipts(new JSONObject("{\"Message\":\"no receipts\"}")));
        assertEquals(0, ReceiptParser.parseReceipts(new JSONObject("{\"Receipts\":[]}")).size());
    }
}
