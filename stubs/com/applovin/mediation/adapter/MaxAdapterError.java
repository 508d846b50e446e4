// Stand-in for the mediation host's adapter API: the errors an adapter reports.
package com.applovin.mediation.adapter;

/**
 * Unlike the real MaxAdapterError, this stub has no code or message getters, only toString, and
 * uses its own negative codes.
 */
public class MaxAdapterError {

    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-1, "Unspecified Error");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(-2, "No Fill");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-3, "No Connection");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-4, "Timeout");
    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError(-5, "Bad Request");
    public static final MaxAdapterError SERVER_ERROR = new MaxAdapterError(-6, "Server Error");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-7, "Internal Error");
    public static final MaxAdapterError AD_EXPIRED = new MaxAdapterError(-8, "Ad Expired");

    private final int code;
    private final String message;

    public MaxAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "MaxAdapterError(" + code + ", " + message + ")";
    }
}
