/*
 * Runs a generic GET task. The URL is passed as the first execute() argument, and the response is
 * parsed into the Result class read by reflection. There is no listener: callers get the parsed
 * result, or null, by overriding onPostExecute. The one-argument constructor always shows the
 * loading dialog.
 */
package com.cyvoria.lightning.networks.task.abs;

import android.content.Context;
import android.util.Log;

import com.cyvoria.lightning.app.jsons.JsonUtil;
import com.cyvoria.lightning.helper.HttpUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

public class HttpTask<Result> extends BaseTaskv2<String, Void, Result> {

    /**
     * The class of the result. We set this as a member field to avoid passing
     * it as an argument to execute()
     */
    private Class<Result> mType;

    @SuppressWarnings("unchecked")
    public HttpTask(Context pCtx) {
        super(pCtx, true);
        // This requires the runtime class's direct superclass to name a concrete Result class, for
        // example SearchMapTask<SomeModel> in a subclass declaration.
        mType = ((Class<Result>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0]);
    }

    @SuppressWarnings("unchecked")
    public HttpTask(Context pCtx, boolean isShowLoading) {
        super(pCtx, isShowLoading);

        mType = ((Class<Result>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0]);
    }

    @Override
    protected Result doInBackground(String... params) {
        String json = null;

        try {
            // params[0] must be present, so execute() must be called with the URL. An IOException
            // leaves json null, and that null is then passed to JsonUtil.fromString.
            json = HttpUtil.getStringResponseByGetMethod(params[0], null);
            Log.i("HttpTask", " Json :" + json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Result result = JsonUtil.fromString(json, mType);
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
    }

}
