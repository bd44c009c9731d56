package com.intuit.dms.framework.unitools.net;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads the items of a host data stream (the message inbox body, bulk data returned in one
 * argument). Each item is written as its length in characters, in decimal, a colon, then the item
 * itself, so items may hold any character, the UniVerse marks included: "7:MESSAGE5:hello" holds
 * "MESSAGE" and "hello". An empty stream holds no items.
 */
public class UVDataStreamDecoder implements Iterator<Object> {

    private final String data;

    private int position = 0;

    public UVDataStreamDecoder(String data) {
        this.data = data;
    }

    @Override
    public boolean hasNext() {
        return position < data.length();
    }

    /**
     * @return the next item, a String.
     */
    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException("No more items in the data stream");
        }
        int colon = data.indexOf(':', position);
        if (colon < 0) {
            throw new IllegalArgumentException("Malformed data stream at " + position + ": no length");
        }
        int length;
        try {
            length = Integer.parseInt(data.substring(position, colon));
        } catch (NumberFormatException err) {
            throw new IllegalArgumentException("Malformed data stream at " + position + ": bad length", err);
        }
        int end = colon + 1 + length;
        if (length < 0 || end > data.length()) {
            throw new IllegalArgumentException("Malformed data stream at " + position + ": item runs past the end");
        }
        position = end;
        return data.substring(colon + 1, end);
    }
}
