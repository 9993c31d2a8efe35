/*
 * Holds the film box's layout ids and measures in one place. The four public static fields are not
 * final, so other code can reassign them at runtime, while every getter always returns the same
 * fixed layout or angle.
 */
package com.pririvia.camera.camera.util;

import com.pririvia.camera.camera.R;

/**
 * Layouts and measures of the film box that may differ between devices.
 */
public final class DeviceAdapter {

    /**
     * The private constructor makes INSTANCE the only object, and it is needed only for
     * getFragmentFilmLayout, the one instance method.
     */
    public static final DeviceAdapter INSTANCE = new DeviceAdapter();

    public static int filmBoxFrontLayout = R.layout.camera_film_box_front_view;
    public static int filmBoxInsideLayout = R.layout.camera_film_box_inside_view;
    public static int filmBoxInsideLayout120 = R.layout.camera_film_box_inside_view_120;

    /** Starting angle of the counter dial, in degrees. */
    public static float counterPannerInitBias = 51f;

    private DeviceAdapter() {
    }

    public int getFragmentFilmLayout() {
        return R.layout.camera_film_box_fragment;
    }

    public static int getFilmBoxListLayout() {
        return R.layout.camera_film_box_list_view;
    }

    public static int getFilmBoxBackLayout() {
        return R.layout.camera_film_box_back_view;
    }

    /** How far the box lid turns when the box opens, in degrees. */
    public static float getFlipAnimationDegree() {
        return 105f;
    }

    /** The lid turns about its top edge. */
    public static float getFlipAnimationCenterY() {
        return 0f;
    }
}
