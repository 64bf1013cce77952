/*
 * Checked exception for creating an office that already exists, with no message.
 */
package soja.sysmanager;

public class OfficeAlreadyExistsException extends Exception {

    public OfficeAlreadyExistsException() {
        super();
    }
}
