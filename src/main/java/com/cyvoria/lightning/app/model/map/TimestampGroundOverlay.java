package com.cyvoria.lightning.app.model.map;

import com.google.android.gms.maps.model.GroundOverlay;

import java.util.List;

/**
 * Timestamp overlay
 */
public class TimestampGroundOverlay extends TimestampModel {
    private List<GroundOverlay> overlays;

    /**
     * Creates a new {@link TimestampGroundOverlay} class.
     */
    public TimestampGroundOverlay(List<GroundOverlay> overlay, String timestamp) {
        // The argument order is (overlays, timestamp), reversed from TimestampBitmap.
        super(timestamp);
        // The list is stored as passed, not copied, so later changes by the caller show up here.
        this.overlays = overlay;
        this.timestamp = timestamp;
    }

    /**
     * Get the list of groundoverlay for this object.
     */
    public List<GroundOverlay> getOverlays() {
        return overlays;
    }
}
