/*
 * Walks a receipt map's keys one by one and returns the stored key equal to the given one, or null
 * when none matches.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.ReceiptItem;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReceiptDetailsParser {

	public static String findMatchingKey(Map<String, List<ReceiptItem>> receipt, String key) {

		Iterator<String> iterator = receipt.keySet().iterator();

		while (iterator.hasNext()) {
			String receiptKey = iterator.next();
			if (receiptKey.equals(key))
				return receiptKey;
		}

		return null;
	}
}
