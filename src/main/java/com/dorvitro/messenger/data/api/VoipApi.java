/*
 * Retrofit interface for WebRTC room calls under /messenger/v1/api/webrtc, each keyed by roomId:
 * start, calling check, room info, message, leave and cancel. Every call returns its payload as a
 * raw JsonElement, which convertJsonElement turns into a JsonObject.
 */
package com.dorvitro.messenger.data.api;

import com.dorvitro.messenger.data.api.request.RequestVoipCancel;
import com.dorvitro.messenger.data.api.request.RequestVoipLeave;
import com.dorvitro.messenger.data.api.request.RequestVoipMessage;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VoipApi {
    /**
     * The payload may be an object or a string that holds JSON. A primitive is parsed again from
     * its text, so the string "{\"a\":1}" becomes the object {"a":1}. A JsonNull or an array is
     * not a primitive, and either one makes getAsJsonObject throw IllegalStateException.
     */
    static JsonObject convertJsonElement(JsonElement jsonElement) {
        return jsonElement.isJsonPrimitive() ? 
                new Gson().fromJson(jsonElement.getAsString(), JsonObject.class) : 
                jsonElement.getAsJsonObject();
    }

    /**
     * Starts a call in the room with a POST that has no body.
     */
    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/webrtc/start/{roomId}")
    Single<DMResponse<JsonElement>> voipConnect(@Path("roomId") String roomId);

    @GET("/messenger/v1/api/webrtc/room/{roomId}/calling")
    @Headers("Content-Type: application/json")
    Single<DMResponse<JsonElement>> voipCheckCalling(@Path("roomId") String roomId);

    @GET("/messenger/v1/api/webrtc/room/{roomId}")
    @Headers("Content-Type: application/json")
    Single<DMResponse<JsonElement>> voipRoom(@Path("roomId") String roomId);

    /**
     * Unlike start, the message and leave calls carry a request body.
     */
    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/webrtc/message/{roomId}")
    Single<DMResponse<JsonElement>> voipMessage(@Path("roomId") String roomId, 
                                           @Body RequestVoipMessage voipMessage);

    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/webrtc/leave/{roomId}")
    Single<DMResponse<JsonElement>> voipLeave(@Path("roomId") String roomId, 
                                         @Body RequestVoipLeave voipLeave);

    /**
     * cancelType goes into the path alongside roomId, and a RequestVoipCancel body is sent as
     * well.
     */
    @Headers("Content-Type: application/json")
    @POST("/messenger/v1/api/webrtc/cancel/{roomId}/{cancelType}")
    Single<DMResponse<JsonElement>> voipCancel(@Path("roomId") String roomId, 
                                          @Path("cancelType") String cancelType, 
                                          @Body RequestVoipCancel voipCancel);
}
