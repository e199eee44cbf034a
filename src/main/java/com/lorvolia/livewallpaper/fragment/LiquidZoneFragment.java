/*
 * Hosts a libGDX view that runs the StairsLiquid scene inside this fragment.
 */
package com.lorvolia.livewallpaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.lorvolia.water.StairsLiquid;

public class LiquidZoneFragment extends AndroidFragmentApplication {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initializeForView builds the rendering view for the scene and returns it as the
        // fragment's content.
        return initializeForView(new StairsLiquid(getContext()));
    }
}
