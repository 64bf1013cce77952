/*
 * Checked exception for a missing role, with or without a message.
 */
package soja.sysmanager;

public class RoleNotFoundException extends Exception {

    public RoleNotFoundException() {
        super();
    }

    public RoleNotFoundException(String message) {
        super(message);
    }
}
