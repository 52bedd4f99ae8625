/*
 * Json model of a geocoder reply; the list is null when the reply has no results key.
 */
package com.cyvoria.lightning.app.model.map;

import java.util.List;

/**
 * The geocoder's result list.
 */
public class ResultListModel {
    private List<ResultModel> results;

    public List<ResultModel> getResults() {
        return results;
    }

    public void setResults(List<ResultModel> results) {
        this.results = results;
    }
}
