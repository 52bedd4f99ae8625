/*
 * Server URL parts and result codes. Most templates are paths that start with a slash and have
 * numbered {n} placeholders, filled by position. This matches how RING_LIST_URL appends its path
 * to BASE_URL; that one already includes BASE_URL and takes the token on its end. BASE_URL and
 * RING_LIST_URL are fixed when the interface initialises, so setting the property later has no
 * effect.
 */
package com.cyvoria.lightning.app.configs;

public interface RequestConfigs {
	/**
	 * The system property "lightning.server" points the app at another server, e.g. a stand-in on
	 * this machine.
	 */
	String BASE_URL = System.getProperty("lightning.server", "http://lightning.example/nea");
	
	String WEB_PAGE = "http://www.nea.gov.sg/weather-climate/";
	
	String REGISTER_URL = "/register?deviceToken={0}&deviceKind=android";
	String UNREGISTER_URL = "/unregister?deviceToken={0}";
	String UPDATE_RING_URL = "/ring/update?deviceToken={0}&id={1}&loc={2},{3}&radius={4}&name={5}&toggle={6}";
	String DELETE_RING_URL = "/ring/delete?deviceToken={0}&id={1}";
	String CREATE_RING_URL = "/ring/create?deviceToken={0}&loc={1}&radius={2}&name={3}&toggle={4}";
	String RING_LIST_URL = BASE_URL + "/ring/list?deviceToken=";
	String TYPE_ALERT_URL = "/alert/type?deviceToken={0}&value={1}";
	String ALERT_MODE_URL = "/alert/mode?deviceToken={0}&value={1}";
	String SNOOZE_ALERT_URL = "/alert/snooze?deviceToken={0}&value={1}";
	String UPDATE_FREQ_URL = "/alert/interval?deviceToken={0}&value={1}";
	//time hh:mm
	String TIME_WINDOWN_URL = "/alert/time?deviceToken={0}&start={1}&end={2}&repeat={3}";
	
	String GET_LAYERS_URL = "/layer/get?type={0}&deviceToken={1}";
	/**
	 * This is GET_LAYERS_URL with the type list fixed as forecast,cloud,ground,weather, which
	 * moves the token to {0}.
	 */
	String GET_LAYERS_URL_2 = "/layer/get?type=forecast,cloud,ground,weather&deviceToken={0}";
	/**
	error code
	*/
	int NOT_RESULT_CODE = -100;
	int RESULT_CODE_SUCCESS = 0; 
	int RESULT_CODE_ERROR_TIME = 24;
	int RESULT_CODE_ERROR_RING_NOT_EXIT = 32;
	int RESULT_CODE_ALREADY = -3;

	

}
