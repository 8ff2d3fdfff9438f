/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.Api): a named API token
 * given to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
