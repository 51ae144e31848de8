/*
 * Orders a list by expiration date, brand or amount, each ascending or descending, or keeps the
 * web service's order; it can be passed through an Android Parcel.
 */
package com.altario.CircularData.p2g.data.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum SortTypesEnum implements Parcelable {

    EXPIRATION_DATE_ASC(0),
    EXPIRATION_DATE_DESC(1),
    BRAND_ASC(2),
    BRAND_DESC(3),
    AMOUNT_DESC(4),
    AMOUNT_ASC(5),
    WEBSERVICE_SORT(6);


    public int value;


    SortTypesEnum(int value) {
        this.value = value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the ordinal, not value; the two match only while constants keep their declared
        // order 0 to 6.
        out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<SortTypesEnum> CREATOR = new Parcelable.Creator<SortTypesEnum>() {

        @Override
        public SortTypesEnum createFromParcel(final Parcel source) {
            // Reads the index back as an ordinal, so an int outside 0 to 6 throws
            // ArrayIndexOutOfBoundsException here.
            final int index = source.readInt();
            return values()[index];
        }

        @Override
        public SortTypesEnum[] newArray(int size) {
            return new SortTypesEnum[size];
        }

    };

}
