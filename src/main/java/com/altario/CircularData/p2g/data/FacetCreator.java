package com.altario.CircularData.p2g.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Facet objects from a Parcel through Facet's package-private constructor and creates
 * typed Facet arrays for Android's Parcelable machinery.
 */
final class FacetCreator
        implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel source)
    {
        return new Facet(source, (byte)0);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new Facet[size];
    }
}
