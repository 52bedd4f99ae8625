package com.cyvoria.lightning.app.listener;

/**
 * When Frequency is changed.
 */
public interface IChangedFrequencyTimeListener {
    /**
     * Passes no data, only that the frequency changed.
     */
    public void onChangedFrequency();
}
