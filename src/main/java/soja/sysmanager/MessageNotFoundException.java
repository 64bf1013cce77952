/*
 * Checked exception for a missing message, with or without a detail text.
 */
package soja.sysmanager;

public class MessageNotFoundException extends Exception {

    public MessageNotFoundException() {
        super();
    }

    public MessageNotFoundException(String message) {
        super(message);
    }
}
