/*
 * Checked exception that the user lookup methods declare; it holds only a message and has no
 * cause.
 */
package soja.sysmanager;

public class UserNotFoundException extends Exception {

    public UserNotFoundException(String message) {
        super(message);
    }
}
