package com.pelraria.app.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class FragmentParamRequest extends StringRequest {

    final ApiClient apiClient;
    final HashMap params;
    final int requestMethod;


    FragmentParamRequest(ApiClient apiClient, int requestMethod, String url, Response.Listener<String> stringListener, Response.ErrorListener errorListener, HashMap params, int requestMethod1) {
        super(requestMethod, url, stringListener, errorListener);
        this.apiClient = apiClient;
        this.params = params;
        this.requestMethod = requestMethod1;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Only POST with params sends them as the form body. For any other method Volley's
        // default body params apply, and GET already carries the params in the URL.
        return params != null && requestMethod == Method.POST ? params : super.getParams();


    }


}
