package com.cyvoria.lightning.helper;

import android.util.Log;

import com.cyvoria.lightning.app.configs.RequestConfigs;

/**
 * This class builds the final request urls for the map search and the server
 * requests (layers, create , update and delete ring).
 * 
 */
public class ApiUtils implements RequestConfigs {
    /**
     * Tag is the simple class name, so log lines read "ApiUtils".
     */
    private static final String LOG_TAG = ApiUtils.class.getSimpleName();

    /**
     * This interface will store string literally used. you should use this
     * interface constant instead of assign it directly on this class
     * 
     */
    public interface ApiUtils_Constant {

        // for api to search map by name
        public static final String SEARCH_MAP_BY_NAME_URL = "http://maps.googleapis.com/maps/api/geocode/json?address={0}&components=country:SG&sensor=false";
        // search address by location
        public static final String SEARCH_ADDRESS_BY_NAME_LOCATION = "http://maps.google.com/maps/api/geocode/json?latlng={0},{1}&sensor=false";
        // search address by location in sing country
        public static final String SEARCH_ADDRESS_BY_NAME_LOCATION_IN_SING = "http://maps.google.com/maps/api/geocode/json?latlng={0},{1}&components=country:SG&sensor=false";
    }

    /**
     * This method will create the final url to search for the address by name .
     * should call this function when do the search by address
     * 
     * @param param
     *            , this is the extra parameter to replace the mark with that
     *            number . for example , the addressname will replace the {0} on
     *            the request string .
     * @return
     */
    public static String getSearchMapUrl(Object... param) {
        // {0} in the template is filled from the first argument. The template also limits results
        // to country SG, so names outside it are not matched.
        String URL = URLUtil.encodURLWithArgs(ApiUtils_Constant.SEARCH_MAP_BY_NAME_URL, param);
        Log.d(LOG_TAG, "Url to search map :" + URL);
        return URL;
    }

    /**
     * This method will create the final url to search for the address by its
     * latitude and longitude in Singapore
     * 
     * @param param
     *            latitude and longitude
     * @return
     */
    public static String getAddressByLocationInSing(Object... param) {
        // The template reads "latlng={0},{1}", so latitude must be passed first and longitude
        // second.
        String URL = URLUtil.encodURLWithArgs(ApiUtils_Constant.SEARCH_ADDRESS_BY_NAME_LOCATION_IN_SING, param);
        Log.d(LOG_TAG, "Url to search address :" + URL);
        return URL;
    }

    /**
     * This method will create the final url to search for the address by its
     * latitude and longitude
     * 
     * @param param
     *            latitude and longitude
     * @return
     */
    public static String getAddressByLocation(Object... param) {
        // Same argument order as getAddressByLocationInSing, without the country filter.
        String URL = URLUtil.encodURLWithArgs(ApiUtils_Constant.SEARCH_ADDRESS_BY_NAME_LOCATION, param);
        Log.d(LOG_TAG, "Url to search address :" + URL);
        return URL;
    }

    /**
     * This method will create the request url to get the layers form the server
     * to here
     * 
     * @param RequestUrl
     * @param param
     * @return
     */
    public static String getRequestUrl(String RequestUrl, Object... param) {
        // RequestUrl is appended to the base with no separator, so it must bring its own leading
        // slash. Any {n} marks in it are filled from param.
        String URL = URLUtil.encodURLWithArgs(BASE_URL + RequestUrl, param);
        Log.d(LOG_TAG, "Url to get layer :" + URL);
        return URL;
    }

    /**
     * This method will create the url to create the ring in the server
     * 
     * @param RequestUrl
     * @param param
     * @return
     */
    public static String getCreateRingUrl(String RequestUrl, Object... param) {
        // Built exactly like getRequestUrl; only the log text differs.
        String URL = URLUtil.encodURLWithArgs(BASE_URL + RequestUrl, param);
        Log.d(LOG_TAG, "Url to create the ring : " + URL);
        return URL;
    }

    /**
     * This method will create the url to update the ring in the server
     * 
     * @param RequestUrl
     * @param param
     * @return
     */
    public static String getUpdateRingUrl(String RequestUrl, Object... param) {
        // Built exactly like getRequestUrl; only the log text differs.
        String URL = URLUtil.encodURLWithArgs(BASE_URL + RequestUrl, param);
        Log.d(LOG_TAG, "Url to update the ring : " + URL);
        return URL;
    }

    /**
     * This method will create the url to delete the ring in the server
     * 
     * @param RequestUrl
     * @param param
     * @return
     */
    public static String getDeleteRingUrl(String RequestUrl, Object... param) {
        // Built exactly like getRequestUrl; only the log text differs.
        String URL = URLUtil.encodURLWithArgs(BASE_URL + RequestUrl, param);
        Log.d(LOG_TAG, "Url to delete the ring : " + URL);
        return URL;
    }
}
