/*
 * Holds an immutable set of ad targeting values that is copied from a mutable Builder whose public
 * fields start at 0. AdViewHelper reads these fields when it builds an ad request.
 */
package com.altario.util;

/**
 * Where an ad is shown: the page (placement) of the app, the tile on that page and, in a
 * carousel, the 1-based slot. Built with {@link Builder}.
 */
public class AdParams {

    public final int pageNumber;
    public final int tileIndex;
    public final int position;

    private AdParams(Builder builder) {
        this.pageNumber = builder.pageNumber;
        this.tileIndex = builder.tileIndex;
        this.position = builder.position;
    }

    public static class Builder {

        public int pageNumber;
        public int tileIndex;
        /**
         * The slot in a carousel; 0 for an ad that is not in one.
         */
        public int position;

        /**
         * Each build copies the Builder's current values, so changing the Builder afterwards does
         * not affect AdParams objects already built.
         */
        public AdParams build() {
            return new AdParams(this);
        }
    }
}
