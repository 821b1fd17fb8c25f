/*
 * Sends one JSON request through the shared Volley queue as soon as it is constructed, then parses
 * the reply with Gson into the type given by the caller and hands it to the AfterResultReceived
 * callback. Both the success and the error listener route their text through getResponse; when
 * parsing fails, the callback gets null together with the CustomExceptions that explains it. The
 * exception field is shared by both listeners and keeps the last failure.
 */
package com.selmeria.registration;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selmeria.popkorn.gujarati.PopKornGujaratiVolleyUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ISParseJsonResponse<T> {

    /* your result class type. For example if I want to parse some json data like
     * {data: [1,2,3,4,5,6]} these class looks like
     *
     * class ResultData{
     *     int[] data;
     * }
     *
     * ParseJsonResponse<ResultData> yourObject = new ParseJsonResponse<>(...);
     */

    private Type typeOfReultClass;

    // interface for anonymous function
    public interface AfterResultReceived<T>{
        /**
         * After a failed parse, results is null and exception holds the reason.
         */
        void doSomethingWithResult(T results, CustomExceptions exception);
    }

    // anonymous function
    private AfterResultReceived<T> doAfterResult;

    private CustomExceptions exception = null;

    private static final String TAG = "ISParseJsonResponse";

    private String _url;
    private JSONObject jsonObject;

    public ISParseJsonResponse(Context context, String URL, JSONObject jsonRequestObject, Type VOClass, AfterResultReceived<T> doAfterResult){

        // construct your url
        _url = URL;

        // declare anonymous function
        this.doAfterResult = doAfterResult;

        // declare typeOfResult
        typeOfReultClass = VOClass;


        jsonObject  = jsonRequestObject;


        // The request is queued from the constructor, so creating an instance is enough to start
        // the call.
        MyJsonRequest myJsonRequest = new MyJsonRequest(_url, jsonObject, new
        // Volley response listener
                Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {

                    // some pre-process work can be done here

                    ISParseJsonResponse.this.doAfterResult.doSomethingWithResult(getResponse(response.toString() + ""), exception);

                } catch (CustomExceptions e) {
                    e.printStackTrace();
                    exception = e;
                    ISParseJsonResponse.this.doAfterResult.doSomethingWithResult(null, exception);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // The error message itself is parsed as JSON; a null or empty message throws,
                    // and the callback then gets null and the exception.
                    ISParseJsonResponse.this.doAfterResult.doSomethingWithResult(getResponse(error.getMessage()), exception);
                } catch (CustomExceptions e) {
                    e.printStackTrace();
                    exception = e;
                    ISParseJsonResponse.this.doAfterResult.doSomethingWithResult(null, exception);
                }

            }
        });

        // add your request at volley
        PopKornGujaratiVolleyUtils.getInstance().addToRequestQueue(myJsonRequest);

    }


    private T getResponse(String json) throws CustomExceptions {
        if( json == null || json.equals("") )
            throw new CustomExceptions("Non JSON resonse");


        Gson gsonResult = new GsonBuilder().serializeNulls().create();
        // Any Gson failure, such as text that does not fit the target type, becomes a generic
        // CustomExceptions.
        try {
            return gsonResult.fromJson(json, typeOfReultClass);
        } catch (Exception ex) {
            throw new CustomExceptions("custom exception");
        }

    }

}
