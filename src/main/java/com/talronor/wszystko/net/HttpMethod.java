/*
 * Lists two HTTP request methods, POST and GET, as enum constants.
 */
package com.talronor.wszystko.net;

public enum HttpMethod {
    POST,
    GET;
}
