// Stand-in for Google Play services' SupportMapFragment (a support-v4 Fragment that shows a Google
// map): its view is a blank surface, as no map tiles are drawn here, and getMap() gives the
// fragment's GoogleMap, which keeps its markers and camera in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public final GoogleMap getMap() {
        // Never null here, even before the view exists, unlike Play services' getMap.
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
