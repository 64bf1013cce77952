package soja.console;

import java.util.Map;

import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.security.MD5;

/**
 *
 * Soja console object for system
 */
public class System {

    /**
     * constructor of System
     */
    public System() {
    }

    /**
     * description of the object
     * @return StringBuffer
     */
    public StringBuffer note() {
        return new StringBuffer("manager system information");
    }

    /**
     * command to show system information
     * @return StringBuffer
     */
    public StringBuffer show() {
        return new StringBuffer("show system information");
    }

    /**
     * the code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer show(Map properties) {
        String lf = Center.getLf(properties);
        StringBuffer lsb = new StringBuffer();
        lsb.append(new StringBuffer("startTime: ").append(SojaProperties.getStartTime()).append(lf).toString());
        lsb.append(new StringBuffer("systemId: ").append(SojaProperties.getSystemId()).append(lf).toString());
        lsb.append(new StringBuffer("localName: ").append(SojaProperties.getLocalName()).append(lf).toString());
        lsb.append(new StringBuffer("sojaRoot: ").append(SojaProperties.getSojaRoot()).append(lf).toString());
        lsb.append(new StringBuffer("sojaHome: ").append(SojaProperties.getSojaHome()).append(lf).toString());
        lsb.append(new StringBuffer("configFile: ").append(SojaProperties.getSojaConfigFileName(SojaProperties.getSystemId())).append(lf).toString());
        return lsb;
    }

    /**
     * command to login management center
     * @return StringBuffer
     */
    public StringBuffer login() {
        return new StringBuffer("[passwod]: login system and register user");
    }

    /**
     * the code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer login(Map properties) {
        String ls_PasswordInXml = SojaProperties.getProperty("soja.manager.password");
        String ls_Password = (String)properties.get(Center.SOJA_CONSOLE_PARAMETER);
        StringBuffer lsb = new StringBuffer();
        boolean lb_Initial = (StringUtils.isEmpty(ls_PasswordInXml) || StringUtils.length(ls_PasswordInXml) < 10);
        if(!lb_Initial && StringUtils.equals(ls_PasswordInXml, new MD5().hashCode(ls_Password))){
            Center.setRights(properties,true);
            lsb.append("Login successfully!");
        }else{
            lsb.append("Invalid password!");
        }
        return lsb;
    }

    /**
     * command to logout management center
     * @return StringBuffer
     */
    public StringBuffer logout(){
        return new StringBuffer("logout system and unregister user");
    }

    /**
     * the code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer logout(Map properties){
        Center.setRights(properties,false);
        return new StringBuffer("logoutted!");
    }

}
