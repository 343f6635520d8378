/*
 * Joins Volley's success and error callbacks with a request tag.
 */
package com.vellero.netengine;

import com.android.volley.Response;

public interface VolleyRespListener<T> extends Response.ErrorListener, Response.Listener<T> {

	Object getTag();

}
