package com.dorvitro.messenger.data.command.api;

import com.dorvitro.messenger.data.IntegrationApp;
import com.dorvitro.messenger.data.api.request.RequestCommandAction;
import com.dorvitro.messenger.data.api.request.RequestCommandDialogSubmit;
import com.dorvitro.messenger.data.api.request.RequestCommandMessage;
import com.dorvitro.messenger.data.api.request.RequestCommandOptionList;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.data.api.response.ResponseCommandDialogSubmit;
import com.dorvitro.messenger.data.api.response.ResponseCommandOptionList;
import com.dorvitro.messenger.data.api.response.ResponseIntegrationAppList;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 독자 Command (명령행 메시지) API<br>
 *
 */
public interface CommandApi {

    /**
     * Tenant의 등록된 전체 Command(독자 Command) 조회
     *
     * @url /messenger/v1/api/channels/{channelId}/commands
     */
    @GET("/messenger/v1/api/channels/{channelId}/commands")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ResponseIntegrationAppList>> getCommands(
            @Path("channelId") String channelId
    );

    /**
     * Command(독자 Command) 조회
     *
     * @param appId 독자 Command명(call명령어)<br>
     * @url /messenger/v1/api/apps/{appId}
     */
    @GET("/messenger/v1/api/apps/{appId}")
    @Headers("Content-Type: application/json")
    Single<DMResponse<IntegrationApp>> getCommand(
            @Path("appId") String appId
    );

    /**
     * 독자 Command message 전송
     *
     * @param commandName 독자 Command명
     * @url /messenger/v1/api/commands/{commandId}
     */
    @POST("/messenger/v1/api/commands/{commandId}")
    @Headers("Content-Type: application/json")
    Single<DMResponse> sendCommandMessage(
            @Path("commandId") String commandName,
            @Body RequestCommandMessage requestCommandMessage
    );

    /**
     * 독자 Command 버튼 액션
     *
     * @param commandId 독자 Command id
     * @url /messenger/v1/api/commands/{commandId}/action
     */
    @POST("/messenger/v1/api/commands/{commandId}/action")
    @Headers("Content-Type: application/json")
    Single<DMResponse<String>> action(
            @Path("commandId") String commandId,
            @Body RequestCommandAction requestCommandAction
    );

    /**
     * 독자 Command dialog에서 Submit시 검증
     *
     * @param channelId 채널 아이디
     * @url /messenger/v1/api/channels/{channelId}/dialogs/submit
     */
    @POST("/messenger/v1/api/channels/{channelId}/dialogs/submit")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ResponseCommandDialogSubmit>> submitCommandDialog(
            @Path("channelId") String channelId,
            @Body RequestCommandDialogSubmit requestCommandOptionList
    );

    /**
     * 독자 Command dialog의 옵션값 조회
     *
     * @param commandId 독자 Command id
     * @url /messenger/v1/api/commands/{commandId}/optional
     */
    @POST("/messenger/v1/api/commands/{commandId}/optional")
    @Headers("Content-Type: application/json")
    Single<DMResponse<ResponseCommandOptionList>> getCommandOptions(
            @Path("commandId") String commandId,
            @Body RequestCommandOptionList requestCommandOptionList
    );
}
