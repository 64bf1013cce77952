package soja.console;

import java.util.Map;

import soja.base.SojaVersion;

/**
 *
 * Soja console object for version
 */
public class Ver {

    /**
     * constructor of Ver
     */
    public Ver() {
    }

    /**
     * description of the object
     * @return StringBuffer
     */
    public StringBuffer note() {
        return new StringBuffer("manager version");
    }

    /**
     * command to show version information
     * @return StringBuffer
     */
    public StringBuffer show() {
        return new StringBuffer("show version information");
    }

    /**
     * the code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer show(Map properties) {
        String lf = Center.getLf(properties);
        StringBuffer lsb = new StringBuffer();
        lsb.append(new StringBuffer("Version: ").append(SojaVersion.getVersion()).append(lf).toString());
        return lsb;
    }

}
