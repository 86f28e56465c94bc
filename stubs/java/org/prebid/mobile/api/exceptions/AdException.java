// Stand-in for Prebid Mobile's ad error: a type and a message.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    public static final String INTERNAL_ERROR = "SDK internal error";

    private final String type;

    public AdException(String type, String message) {
        super(message);
        this.type = type;
    }

    public String getType() { return type; }
}
