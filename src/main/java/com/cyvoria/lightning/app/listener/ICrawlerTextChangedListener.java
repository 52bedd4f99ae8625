package com.cyvoria.lightning.app.listener;

/**
 * When the text of the ticker (Ticker) changed, will call this listener.
 */
public interface ICrawlerTextChangedListener {
    /**
     * Passes no data, only that the ticker text changed.
     */
    public void onCrawlerTextChanged();
}
