// Stand-in for the AWS mobile analytics library (not served here): thrown when an analytics client can't be made.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
