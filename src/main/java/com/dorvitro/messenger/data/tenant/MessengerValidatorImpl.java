package com.dorvitro.messenger.data.tenant;

import com.dorvitro.entity.Session;
import com.dorvitro.messenger.data.Me;
import com.dorvitro.messenger.data.api.MessengerApiClientFactory;
import com.dorvitro.messenger.data.api.ValidatorService;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.domain.AccessTokenProvider;

import io.reactivex.Single;

public class MessengerValidatorImpl implements AccessTokenProvider {

    @Override
    public Single<String> getAccessToken(String tenant, Session session) {
        // Reads result, then content, then the access token from the validation response. The
        // empty string is handed to onErrorReturnItem as its argument.
        return MessengerApiClientFactory.create(tenant, ValidatorService.class, session).validate()
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .map(Me::getAccessToken)
                .onErrorReturnItem("");
    }
}
