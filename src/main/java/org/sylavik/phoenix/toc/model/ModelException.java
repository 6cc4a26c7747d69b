package org.sylavik.phoenix.toc.model;

/**
 * ToC document model handler exception.  Indicates some failure of model handler logic
 *
 */
public class ModelException extends Exception {

    public ModelException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, such as the FileNotFoundException raised when an issue file cannot be
     * opened.
     */
    public ModelException(String message, Throwable sourceException) {
        super(message,sourceException);
    }
}
