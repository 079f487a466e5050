/*
 * Retrofit interface whose three GET calls all go to the base URL itself ("./"). They share device
 * id, request type, user id, password, auth number and command as query parameters and differ only
 * in the extra parameters they add. Each returns the raw OkHttp ResponseBody, which leaves parsing
 * to the caller.
 */
package com.belnodex.smartnet.helper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServiceCallApi
{
    @GET("./")
    Call<ResponseBody> sendCommand(@Query("deviceid") String deviceID, @Query("reqtype") String reqType, @Query("userid") String userID, @Query("password") String pass, @Query("authno") String authNo, @Query("reqcommand") String reqCom);


    /**
     * Retrofit leaves out any query parameter whose argument is null.
     */
    @GET("./")
    Call<ResponseBody> rechargeMobile(@Query("deviceid") String deviceID, @Query("reqtype") String reqType, @Query("userid") String userID,
                                      @Query("password") String pass, @Query("authno") String authNo, @Query("reqcommand") String reqCom,
                                      @Query("sourceref") String sourceRef,@Query("reqdate") String reqDate,@Query("reqtime") String reqTime);

    @GET("./")
    Call<ResponseBody> getPendingRechargeStatus(@Query("deviceid") String deviceID, @Query("reqtype") String reqType, @Query("userid") String userID,
                                      @Query("password") String pass, @Query("authno") String authNo, @Query("reqcommand") String reqCom,
                                      @Query("sourceref") String sourceRef);

}
