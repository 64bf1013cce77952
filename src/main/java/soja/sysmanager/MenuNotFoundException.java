/*
 * Checked exception for a menu that cannot be found, carrying a message.
 */
package soja.sysmanager;

public class MenuNotFoundException extends Exception {

    public MenuNotFoundException(String message) {
        super(message);
    }
}
