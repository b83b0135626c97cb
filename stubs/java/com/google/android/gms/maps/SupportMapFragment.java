/*
 * Stand-in for Google Play services Maps' SupportMapFragment, written for this project (not the
 * library's code): a support-v4 Fragment whose view is a plain view showing a stand-in GoogleMap.
 * It can be declared in a layout as <fragment android:name="com.google.android.gms.maps.SupportMapFragment">.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvasView view = new MapCanvasView(getActivity());
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.setView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (map != null) {
            map.onPause();
        }
    }

    /** The map, or null while the fragment has no view yet. */
    public GoogleMap getMap() {
        return map;
    }
}
