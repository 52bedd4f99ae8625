/*
 * Manages a time sequence of map ground overlays, where each frame is a TimestampGroundOverlay
 * holding a list of GroundOverlay pieces. It works on the frame list, opacity and current index
 * inherited from AnimatesOverlay. showChild makes only the chosen frame visible and records its
 * index. setOpacity, hide and remove act on every non-null piece of every frame.
 */
package com.cyvoria.lightning.component;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.model.map.TimestampGroundOverlay;

import java.util.ArrayList;
import java.util.List;

public class LightningGroundOverlay extends AnimatesOverlay<TimestampGroundOverlay> {

    protected GoogleMap map;

    public LightningGroundOverlay(GoogleMap map, ArrayList<TimestampGroundOverlay> list) {
        super(list);
        this.map = map;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public void setOpacity(int opacity) {
        // The opacity is stored so that pieces created later can use it too;
        // MapConstants.getOpacityValue converts it to the map's transparency value for each
        // existing piece.
        this.opacity = opacity;

        for (TimestampGroundOverlay layer : listOverlay) {
            List<GroundOverlay> gl = layer.getOverlays();
            if (gl != null) {
                for (GroundOverlay childLayer : gl) {
                    if (childLayer != null) {
                        childLayer.setTransparency(MapConstants.getOpacityValue(opacity));
                    }
                }
            }
        }
    }

    public void remove() {
        for (TimestampGroundOverlay layer : listOverlay) {
            List<GroundOverlay> gl = layer.getOverlays();
            if (gl != null) {
                for (GroundOverlay childLayer : gl) {
                    if (childLayer != null) {
                        childLayer.remove();
                    }
                }
            }
        }
        // After the pieces are removed from the map, the list is emptied and the index is reset to
        // -1, meaning no frame is shown.
        listOverlay.clear();
        currentLayer = -1;
    }

    public void hide() {
        // Animation stops before every piece is hidden; the frames stay in the list and can be
        // shown again.
        stopAnimate();
        for (TimestampGroundOverlay layer : listOverlay) {
            List<GroundOverlay> gl = layer.getOverlays();

            if (gl != null) {
                for (GroundOverlay childLayer : gl) {
                    if (childLayer != null) {
                        childLayer.setVisible(false);
                    }
                }
            }
        }
    }

    @Override
    protected void showChild(int position) {
        for (int i = 0; i < listOverlay.size(); i++) {
            GroundOverlay childLayer;
            TimestampGroundOverlay layer = listOverlay.get(i);
            List<GroundOverlay> gl = layer.getOverlays();


            if (gl != null) {
                boolean isVisible = false;

                // Every other frame is hidden. A position outside the list hides all frames, yet
                // it still becomes currentLayer.
                if (i == position) {
                    isVisible = true;
                }

                for (int j = 0; j < gl.size(); j++) {
                    childLayer = gl.get(j);

                    if (childLayer != null) {
                        childLayer.setVisible(isVisible);
                    }
                }
            }
        }

        currentLayer = position;
    }

    public void showLastChild() {
        if (!listOverlay.isEmpty()) {
            showChild(listOverlay.size() - 1);
        }
    }

    public void showChildGround(int position) {
        // Out-of-range positions are ignored here, unlike a direct showChild call.
        if (position >= 0 && position < listOverlay.size()) {
            showChild(position);
        }
    }

}
