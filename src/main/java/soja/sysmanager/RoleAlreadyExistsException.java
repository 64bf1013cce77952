/*
 * Checked exception for creating a role that already exists, with no message.
 */
package soja.sysmanager;

public class RoleAlreadyExistsException extends Exception {

    public RoleAlreadyExistsException() {
        super();
    }
}
