/*
 * Holds one search or filter facet and passes it between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order
 * and types. FacetCreator rebuilds instances through the package-private byte-tagged constructor,
 * because the main one is private.
 */
package com.altario.CircularData.p2g.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.altario.CircularData.p2g.data.enums.SortTypesEnum;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Facet
        implements Parcelable
{
    public String name;
    public String value;
    public boolean selected;
    public String displayName;
    public int count;
    public long facetId;
    private SortTypesEnum sortType;
    /**
     * Android looks up this static field by name to unparcel a Facet.
     */
    public static final Parcelable.Creator<Facet> CREATOR = new FacetCreator();

    public Facet() {}

    private Facet(Parcel in)
    {
        // selected is written as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        this.selected = (in.readByte() != 0);
        this.count = in.readInt();
        this.facetId = in.readLong();
        this.sortType = ((SortTypesEnum) in.readParcelable(SortTypesEnum.class.getClassLoader()));
        this.name = in.readString();
        this.displayName = in.readString();
        this.value = in.readString();
    }

    Facet(Parcel in, byte unused)
    {
        this(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeInt(this.count);
        dest.writeLong(this.facetId);
        dest.writeParcelable(this.sortType, 0);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeString(this.value);
    }

    @Override
    public boolean equals(Object o)
    {
        if ((o instanceof Facet)) {
            Facet item = (Facet)o;
            // Matches by name alone, so facets that differ only in value, count or selection are
            // equal; hashCode likewise uses only name.
            return (this.name != null) && (this.name.equals(item.name));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.name).toHashCode();
    }
}
