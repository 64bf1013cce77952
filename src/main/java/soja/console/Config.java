package soja.console;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import soja.base.DateUtils;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.XMLParser;

/**
 *
 * Soja console object for config
 */
public class Config {

    /**
     * description of the object
     * @return StringBuffer
     */
    public StringBuffer note() {
        return new StringBuffer("manager config file");
    }

    /**
     * command to list config information
     * @return String
     */
    public String list(){
        return "list config info";
    }

    /**
     * the code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer list(Map properties) {
        String lf = (String)properties.get("lf");
        if(lf == null){
            lf = "\r\n";
        }
        StringBuffer lsb = new StringBuffer();
        int i = 0;
        Properties propXMLParser = SojaProperties.getXMLParserProperties();
        // traverse XMLParser properties
        for (Enumeration enumXMLParser = propXMLParser.propertyNames(); enumXMLParser.hasMoreElements(); ) {
            i++;
            String ls_XMLParserName = (String) enumXMLParser.nextElement();
            XMLParser l_XMLParser = (XMLParser) propXMLParser.get(ls_XMLParserName);
            lsb.append(new StringBuffer(String.valueOf(i)).append(") type=XML, name=").append(ls_XMLParserName).append(", buildDate=").append(DateUtils.formatDate(l_XMLParser.getBuildDate())).append(lf).toString());
        }
        Properties propTextParser = SojaProperties.getTextParserProperties();
        // traverse TextParser properties
        for (Enumeration enumTextParser = propTextParser.propertyNames(); enumTextParser.hasMoreElements(); ) {
            i++;
            String ls_TextParserName = (String) enumTextParser.nextElement();
            lsb.append(new StringBuffer(String.valueOf(i)).append("), type=Text, name=").append(ls_TextParserName).append(lf).toString());
        }
        return lsb;
    }

    /**
     * command to clear the config
     * @param parameter Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer clear(Map parameter){
        // judge whether has rights
        if(!Center.hasRights(parameter)){
            return new StringBuffer("please login at first!");
        }
        SojaProperties.clear();
        return new StringBuffer("");
    }

    /**
     * command to clear the config
     * @return StringBuffer
     */
    public StringBuffer clear(){
        return new StringBuffer("clear config file in memory");
    }

    /**
     * command to show config
     * @return String
     */
    public String show(){
        return "[property key] : show property value";
    }

    /**
     * code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer show(Map properties){
        String ls_Param = (String)properties.get(Center.SOJA_CONSOLE_PARAMETER);
        StringBuffer lsb = new StringBuffer();
        if(StringUtils.isEmpty(ls_Param)){
            lsb.append(new StringBuffer("usage: show config ").append(show()).toString());
        }else if(StringUtils.contains(ls_Param.toLowerCase(), "password") && !Center.hasRights(properties)){
            // passwords are shown only after login
            lsb.append("please login at first!");
        }else{
            lsb.append(new StringBuffer("the value of key '").append(ls_Param).append("': ").append(SojaProperties.getProperty(ls_Param)).toString());
        }
        return lsb;
    }

}
