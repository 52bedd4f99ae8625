/*
 * Fetches the URL from createUrl() with a GET on a background thread and parses the JSON into the
 * result class. It then reports the outcome on the main thread to an optional
 * ISaveSettingsListener. The result class is read by reflection in the constructor. getData and
 * onPostExecute share the mResultError flag, which records whether the last fetch failed.
 * Subclasses only supply the URL, and the execute() parameters are not used here.
 */
package com.cyvoria.lightning.networks.task.abs;

import android.content.Context;

import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.configs.RequestConfigs;
import com.cyvoria.lightning.app.jsons.JsonUtil;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.helper.DebugLog;
import com.cyvoria.lightning.helper.HttpUtil;
import com.cyvoria.lightning.networks.task.GetLayerDataTask;

import java.lang.reflect.ParameterizedType;

public abstract class HttpLightningTask<Result extends ErrorModel> extends BaseTaskv2<String, Void, Result> implements PreferenceConfigs,RequestConfigs {

	/**
	 * The class of the result. We set this as a member field to avoid passing
	 * it as an argument to execute()
	 */
	protected Class<Result> mType;
    private ISaveSettingsListener mSaveSettings;
	
	protected boolean mResultError = false;


    public HttpLightningTask(Context pContext, boolean pShowLoading) {
        super(pContext, pShowLoading);

        // This reads the first type argument of the runtime class's direct superclass, so that
        // superclass must name a concrete class. For example, an anonymous subclass new
        // CreateRingTask<ErrorModel>(...){} yields ErrorModel.
        mType = ((Class<Result>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0]);
    }

	@Override
	protected Result doInBackground(String... params) {
		Result error =  null;
		
		// A task cancelled before it starts makes no request. AsyncTask then calls onCancelled
		// instead of onPostExecute.
		if(isCancelled()){
			return null;
		}
		
		String json = null;
		// Only GetLayerDataTask retries. The loop stops at the first non-null body, for up to 3
		// attempts. If attempts 1 and 2 throw and attempt 3 succeeds, getData resets mResultError
		// to false, so the earlier failures are not reported.
		if (this instanceof GetLayerDataTask) {
			for (int i = 0; i < 3; i++) {
				json = getData();
				if(json != null){
					break;
				}
				mResultError = true;
			}
		}else {
			json = getData();
			if(json == null){
				mResultError = true;
			}
		}
		// Parsing runs even when json is null. In that case mResultError is already true, so
		// onPostExecute ignores the parsed value.
		error = JsonUtil.fromString(json, mType);
		return error;
	}

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // If there was no request error but the parse result is null, no callback fires, because
        // instanceof is false for null.
        if(!mResultError){
            if(result instanceof ErrorModel){
                // Only the exact RESULT_CODE_SUCCESS counts as success. Any other code is passed
                // on as a failure, together with its code and the parsed model.
                if(result.getErrorCode() == RESULT_CODE_SUCCESS){
                    if(mSaveSettings != null)
                        mSaveSettings.onResponseRequestTask(this, true, result.getErrorCode(),result);
                }else{
                    if(mSaveSettings != null)
                        mSaveSettings.onResponseRequestTask(this, false, result.getErrorCode(),result);
                }
            }
        }else{
            if(mSaveSettings != null) {
                mSaveSettings.onResponseRequestTask(this, false, NOT_RESULT_CODE, null);
            }
        }
    }

    /**
     *
     * create url.
     *
     * @return the url
     */
    protected abstract String createUrl();

    protected String getData(){
        String json = null;
        try {
            // An exception returns null and sets mResultError, which onPostExecute then reports
            // as -100.
            json = HttpUtil.getStringByGetMethod(createUrl());
            DebugLog.e("TASK ", json);
            // Resetting the flag here lets a successful retry clear a failure from an earlier
            // attempt.
            mResultError = false;
        } catch (Exception e) {
            mResultError = true;
            e.printStackTrace();
        }

        return json;
    }

    /**
     * This is a helper that appends pValue to a comma list only when pStatus is 1. For example,
     * ("a","b",1) gives "a,b", ("","b",1) gives "b", and ("a","b",0) returns "a" unchanged.
     */
    protected String getModeUrl(String pUrlParram, String pValue, int pStatus){
        StringBuilder mode = new StringBuilder(pUrlParram);
        if(pStatus == 1){
            if(mode.length()>0 ){
                mode.append(","+pValue);
            }else{
                mode.append(pValue);
            }
        }
        return mode.toString();
    }

    @Override
    protected void networkNoConnect() {
        super.networkNoConnect();
        if(mSaveSettings != null) {
            // This reports the no-connection case to the listener exactly like a failed request:
            // no success, NOT_RESULT_CODE, and a null model.
            mSaveSettings.onResponseRequestTask(this, false, NOT_RESULT_CODE, null);
        }
    }

    /**
     * Only one listener is kept. Registering another replaces the previous one.
     */
    public void registerSaveSettingsListener(ISaveSettingsListener pSaveSettingsListener) {
        mSaveSettings = pSaveSettingsListener;
    }

    public interface ISaveSettingsListener {
        void onResponseRequestTask(HttpLightningTask pHttpLightningTask, boolean isSuccess, int pCode,ErrorModel pErrorModel);
    }
}
