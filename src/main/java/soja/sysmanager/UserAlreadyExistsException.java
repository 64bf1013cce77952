/*
 * Checked exception for creating a user that already exists.
 */
package soja.sysmanager;

public class UserAlreadyExistsException extends Exception {

    public UserAlreadyExistsException() {
        super();
    }
}
