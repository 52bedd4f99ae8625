/*
 * An HttpTask whose one-argument constructor always shows the loading dialog. A concrete subclass
 * must bind Result to a class, because HttpTask reads it by reflection.
 */
package com.cyvoria.lightning.networks.task;

import android.content.Context;

import com.cyvoria.lightning.networks.task.abs.HttpTask;

public abstract class SearchMapTask<Result> extends HttpTask<Result> {
    private static final String LOG_TAG = SearchMapTask.class.getSimpleName();

    public SearchMapTask(Context pContext) {
        super(pContext);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
    }
}
