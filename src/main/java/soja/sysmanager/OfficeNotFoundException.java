/*
 * Checked exception for a missing office; the constructors allow no detail, a message, or a
 * message with cause.
 */
package soja.sysmanager;

public class OfficeNotFoundException extends Exception {

    public OfficeNotFoundException() {
        super();
    }

    public OfficeNotFoundException(String message) {
        super(message);
    }

    public OfficeNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
