package com.vivo.common.net.response;

/**
 * Result callback of one backend request, called on the main thread by ResponseHandler. data is
 * the envelope's data (the whole envelope for code 1000005004); msg may be null.
 */
public interface BaseResponse {
    void onResponse(Object data);

    void onError(int code, String msg);
}
