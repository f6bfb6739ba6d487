// Stand-in for the Facebook SDK (its served POMs do not resolve as they come): the error that
// the share and game-request dialogs report.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
