package com.cyvoria.lightning.app.listener;

/**
 * When the opacity and type setting layers is changed, will call this listener.
 */
public interface IChangedOpacityAndLayersSettingListener {
    /**
     * Passes no data; one call covers both opacity and layer visibility changes.
     */
    public void onChangeOpacityAndShowHideLayers();
}
