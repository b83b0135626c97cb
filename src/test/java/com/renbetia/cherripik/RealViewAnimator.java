package com.renbetia.cherripik;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the host, not of the app. Robolectric's own ViewAnimator shadow keeps the displayed child
 * in a field of its own, which removeViewAt doesn't move: after the shown last child is removed it
 * still names a child that is gone. This shadow takes its place (robolectric.properties) and
 * replaces no method, so ViewAnimator's own code runs, as on a device.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup
{
}
