/*
 * Runs the Soja console. A command line of the form "method object [parameters]" is split into
 * tokens. execute maps the object name to a class in this package and calls that class's public
 * method of the given name that takes one Map; for help it instead builds text from the note
 * method and the no-argument overloads. service renders the result as an HTML page keyed by the
 * session id, while main reads commands from standard input under one random key per run. Created
 * objects and per-key login flags live in the same static synchronized map, so setRights and
 * hasRights, which console objects call, share state with execute.
 */
package soja.console;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import soja.base.DateUtils;
import soja.base.ParamUtils;
import soja.base.RandomStrg;
import soja.base.SojaVersion;
import soja.base.StringUtils;

/**
 *
 * Soja console center
 */
public class Center extends HttpServlet {

    private static final long serialVersionUID = 8398631698995540694L;

    // map to store soja console objects, shared by the servlet's request threads
    private static Map lm_Objects = Collections.synchronizedMap(new HashMap());
    // objects listed by the help command
    private static String[] ls_HelpCommand = {"config","database","log","system","ver"};
    // parameter that stores rights
    private static String SOJA_CONSOLE_HASRIGHTS = "SOJA_CONSOLE_HASRIGHTS";
    // parameter that stores identifier of user
    protected static String SOJA_CONSOLE_KEY = "SOJA_CONSOLE_KEY";
    /**
     * Map key under which getExprMap stores the last bare (non key=value) token; Config.show reads
     * it as the property key and System.login reads it as the password.
     */
    protected static String SOJA_CONSOLE_PARAMETER = "parameter";

    /**
     * Soja console entry
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @exception ServletException Exception thrown in run time
     * @exception IOException Exception thrown during IO operation
     */
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String ls_Command = ParamUtils.getParameter(req, "command");
        StringBuffer lsb = new StringBuffer();
        lsb.append(new StringBuffer("<b>Soja Console (").append(SojaVersion.getVersion()).append(")</b>").toString());
        lsb.append("<hr size=\"1\">");
        lsb.append("<form name=\"formConsole\" action=\"\" method=\"post\">");
        // The typed command is echoed inside a double-quoted attribute, so it is escaped,
        // including the quote characters.
        lsb.append(new StringBuffer("Command: <input type=\"text\" onfocus=\"cc()\" name=\"command\" value=\"").append(escapeHtml(StringUtils.nullToString(ls_Command))).append("\" size=\"60\">").toString());
        lsb.append("<input type=\"submit\" value=\"Execute\">");
        lsb.append("</form>");
        lsb.append("<script language=\"javascript\">");
        lsb.append("formConsole.command.focus();");
        // Script that, when the field gets focus, collapses the text range to the end of the value
        // so the caret lands after the existing text.
        lsb.append("function cc(){");
        lsb.append("var e = event.srcElement;");
        lsb.append("var r =e.createTextRange();");
        lsb.append("r.moveStart('character',e.value.length);");
        lsb.append("r.collapse(true);");
        lsb.append("r.select();");
        lsb.append("}");
        lsb.append("</script>");
        lsb.append("<hr size=\"1\">");
        lsb.append("<b>");
        // Tokens are positional: for "show config db.url" the method is "show", the object is
        // "config", and every token from the third on becomes a parameter.
        String[] ls_Expr = StringUtils.split(ls_Command," ");
        String ls_Method = getExpr(ls_Expr, 1);
        String ls_Object = getExpr(ls_Expr, 2);
        Map lm_Parameter = getExprMap(ls_Expr, 3);
        // rights are kept per session
        lm_Parameter.put(SOJA_CONSOLE_KEY, req.getSession().getId());
        // Runs before the hasRights check, so a login or logout in this same request is already
        // reflected by the [LOGIN] marker.
        StringBuffer lsb_Result = execute(req.getSession().getId(),ls_Object, ls_Method, lm_Parameter, "\n");
        if(hasRights(lm_Parameter)){
            lsb.append(" [LOGIN]");
        }
        lsb.append(new StringBuffer(" Result for command: ").append(escapeHtml(StringUtils.nullToString(ls_Command))).append("</b> (").append(DateUtils.formatDate(DateUtils.getTodayForUtilDate(), "yyyy-MM-dd HH:mm:ss")).append(")<p>").toString());
        // escape the result before turning spaces and line breaks into HTML
        lsb.append(StringUtils.replaceAll(StringUtils.replaceAll(escapeHtml(lsb_Result.toString()), " ", "&nbsp;"), "\n", "<br>"));
        res.getWriter().println(lsb.toString());
    }

    /**
     * single mode of soja console
     * @param args String[]
     */
    public static void main(String[] args) {
        // Fully qualified because soja.console.System in this package shadows java.lang.System.
        java.lang.System.out.println("Soja Colsole Center");
        java.lang.System.out.println("===================");
        String ls_Command = "";
        boolean start = true;
        String userid = null;
        // One key for the whole run, so cached objects and the login flag persist between commands
        // until the process ends.
        String ls_Key = RandomStrg.getGUID();
        while (true) {
            // The first pass skips reading; with the empty initial command nothing executes, and
            // the loop goes on to print the prompt.
            if (start) {
                start = false;
            } else {
                if (userid != null && !StringUtils.equals(userid, "")) {
                    java.lang.System.out.print(new StringBuffer("soja:").append(userid).append(">").toString());
                } else {
                    java.lang.System.out.print("soja>");
                }
                ls_Command = readln();
            }
            // Exit words are matched case-insensitively against the whole trimmed line.
            if (StringUtils.equalsIgnoreCase(ls_Command,"exit") ||
                StringUtils.equalsIgnoreCase(ls_Command,"quit") ||
                StringUtils.equalsIgnoreCase(ls_Command, "q") ||
                StringUtils.equalsIgnoreCase(ls_Command, "by")) {
                break;
            }
            if (!StringUtils.isEmpty(ls_Command)) {
                String[] ls_Expr = StringUtils.split(ls_Command, " ");
                String ls_Method = getExpr(ls_Expr, 1);
                String ls_Object = getExpr(ls_Expr, 2);
                Map lm_Parameter = getExprMap(ls_Expr, 3);
                lm_Parameter.put(SOJA_CONSOLE_KEY, ls_Key);
                java.lang.System.out.println(execute(ls_Key,ls_Object, ls_Method, lm_Parameter, "\n").toString());
            }
        }
    }

    /**
     * to read command from console
     * @return String
     */
    private static String readln() {
        String command = "";
        // At most 255 bytes are taken per call; the rest of a longer line is read as the next
        // command.
        byte[] buffer = new byte[255];
        try {
            // read one line, so that piped input gives one command per read; the end of the input ends the console
            int i = 0, b = 0;
            while (i < 255 && (b = java.lang.System.in.read()) >= 0 && b != '\n') buffer[i++] = (byte)b;
            // End of input with nothing read becomes "exit" so main's loop stops. Otherwise trim
            // drops both the NUL padding left in unused buffer bytes and a trailing '\r'. Bytes
            // are decoded with the platform default charset.
            command = (b < 0 && i == 0) ? "exit" : new String(buffer).trim();
        } catch (IOException ex) {
            // On a read error the command stays empty, so main executes nothing and prompts again.
            java.lang.System.out.println(ex);
        }
        return command;
    }

    /**
     * to execute clients' command
     * @param ls_Key search key in object map
     * @param ls_Object object name
     * @param ls_Method method name of the object
     * @param lm_Parameter map that stores parameters of the command
     * @param lf line separator
     * @return StringBuffer
     */
    private static StringBuffer execute(String ls_Key, String ls_Object, String ls_Method, Map lm_Parameter, String lf) {
        // Set after parsing, so an "lf=..." token never overrides the separator that getLf returns
        // to console objects.
        lm_Parameter.put("lf", lf);
        StringBuffer lsb_Result = new StringBuffer();
        try {
            if (StringUtils.isEmpty(ls_Method)) {
                lsb_Result.append("enter command please, enter 'help' for more information!");
                return lsb_Result;
            } else if (StringUtils.equalsIgnoreCase(ls_Method, "?")
                    || StringUtils.equalsIgnoreCase(ls_Method, "help")) {
                // With no object, help lists every name in ls_HelpCommand, using each class's
                // note() as its one-line description.
                if (StringUtils.isEmpty(ls_Object)) {
                    lsb_Result.append(new StringBuffer("Help for all objects:").append(lf).toString());
                    lsb_Result.append(new StringBuffer("===========================================").append(lf).toString());
                    for (int i = 0; i < ls_HelpCommand.length; i++) {
                        // Non-throwing lookup, so a name whose class cannot be loaded or created
                        // is silently left out of the list.
                        Object lo_Command = createObject(ls_Key,ls_HelpCommand[i], false);
                        if (lo_Command != null) {
                            Method method = lo_Command.getClass().getMethod("note", null);
                            String ls_Usage = "";
                            if (method != null) {
                                ls_Usage += method.invoke(lo_Command, null);
                            }
                            lsb_Result.append(new StringBuffer(" ").append(ls_HelpCommand[i]).append(" : ").append(ls_Usage).append(lf).toString());
                        }
                    }
                    lsb_Result.append(new StringBuffer("===========================================").append(lf).toString());
                    lsb_Result.append(new StringBuffer("* enter 'help object' for more information").append(lf).toString());
                    return lsb_Result;
                } else {
                    // Throwing lookup: an unknown object name surfaces as ClassNotFoundException
                    // and is reported as "not valid".
                    Object lo_Command = createObject(ls_Key, ls_Object, true);
                    Method method = lo_Command.getClass().getMethod("note", null);
                    String ls_Usage = "";
                    if (method != null) {
                        ls_Usage += method.invoke(lo_Command, null);
                    }
                    lsb_Result.append(new StringBuffer("'").append(ls_Object).append("' - ").append(ls_Usage).append(lf).toString());
                    lsb_Result.append(new StringBuffer("==================================================").append(lf).toString());
                    Method[] methods = lo_Command.getClass().getMethods();
                    for (int i = 0; i < methods.length; i++) {
                        // A command is any public method taking exactly one Map; its usage text
                        // comes from the same-named no-argument overload. If that overload is
                        // missing, getMethod throws and the whole help ends in the "can't process"
                        // branch.
                        if (methods[i].getParameterTypes().length == 1) {
                            Class paramType = methods[i].getParameterTypes()[0];
                            if (paramType == Map.class) {
                                method = lo_Command.getClass().getMethod(methods[i].getName(), null);
                                ls_Usage = "";
                                if (method != null) {
                                    ls_Usage += method.invoke(lo_Command, null);
                                }
                                // Usage text without a colon gets ": " prepended. Config's list
                                // gives " list config : list config info", while show's text
                                // already contains a colon and is printed as is.
                                if (!StringUtils.isEmpty(ls_Usage) && !StringUtils.contains(ls_Usage, ":")) {
                                    ls_Usage = new StringBuffer(": ").append(ls_Usage).toString();
                                }
                                lsb_Result.append(new StringBuffer(" ").append(methods[i].getName()).append(" ").append(ls_Object).append(" ").append(ls_Usage).append(lf).toString());
                            }
                        }
                    }
                    lsb_Result.append(new StringBuffer("==================================================").append(lf).toString());
                    lsb_Result.append(new StringBuffer("* enter 'help command object' for more information").append(lf).toString());
                    return lsb_Result;
                }
            } else if (StringUtils.isEmpty(ls_Object)) {
                // A bare word such as "config" is only probed for existence: a null key means a
                // fresh, uncached instance.
                Object lo_Command = createObject(null, ls_Method, false);
                if (lo_Command == null) {
                    lsb_Result.append(new StringBuffer("command [").append(ls_Method).append(ls_Object != null ? new StringBuffer(" ").append(ls_Object).toString() : "").append("] is not valid!").append(lf).toString());
                } else {
                    lsb_Result.append(new StringBuffer(ls_Method).append(" is an object, ").append(" usage: 'command ").append(ls_Method).append("', enter 'help ").append(ls_Method).append("' for its all commands!").append(lf).toString());
                }
            } else {
                Object lo_Command = createObject(ls_Key, ls_Object, true);
                Class commandClass = lo_Command.getClass();
                Class[] paramTypes = new Class[1];
                paramTypes[0] = Map.class;
                // The exact parameter type Map is required, so "note config" or a wrong method
                // name raises NoSuchMethodException.
                Method method = commandClass.
                                getMethod(ls_Method, paramTypes);
                // append(Object) goes through String.valueOf, so a method returning null adds the
                // text "null".
                lsb_Result.append(method.invoke(lo_Command, lm_Parameter));
            }
            return lsb_Result;
        } catch (ClassNotFoundException e) {
            lsb_Result.append(new StringBuffer("command [").append(ls_Method).append((ls_Object != null) ? new StringBuffer(" ").append(ls_Object).toString(): "").append("] is not valid!").append(lf).toString());
            lsb_Result.append(new StringBuffer("enter 'help' for more information!").append(lf).toString());
        } catch (Exception e) {
            lsb_Result.append(new StringBuffer("command [").append(ls_Method).append((ls_Object != null) ? new StringBuffer(" ").append(ls_Object).
                      toString() : "").append("] can't process successful!").append(lf).toString());
            // Reflection failures inside the invoked method arrive wrapped, so the class name
            // printed may be the wrapper's.
            lsb_Result.append(new StringBuffer("Exception: ").append(e.getMessage()).append("[").append(e.getClass().getName()).append("]").toString());
        }
        return lsb_Result;
    }

    /**
     * instantiate object
     * @param ls_Key identifier of the object
     * @param ls_ObjectName name of the object
     * @param lb_ThrowException whether throws exception
     * @return Object
     * @throws Exception
     */
    private static Object createObject(String ls_Key, String ls_ObjectName, boolean lb_ThrowException) throws Exception {
        try {
            String ls_Class = ls_ObjectName;
            // Upper-cases the first letter and prefixes the package: "config" becomes
            // soja.console.Config. Only the class name is normalised, not the cache key.
            ls_Class = new StringBuffer(String.valueOf(StringUtils.toUpperCase(StringUtils.left(ls_Class, 1)))).append(StringUtils.substring(ls_Class, 1)).toString();
            ls_Class = new StringBuffer("soja.console.").append(ls_Class).toString();
            // Cached under "key:name" as typed, so "config" and "Config" load the same class but
            // give two separate instances per key.
            Object lo_Object = ls_Key != null ? lm_Objects.get(new StringBuffer(ls_Key).append(":").append(ls_ObjectName).toString()) : null;
            if (lo_Object == null) {
                // Requires a public no-argument constructor; instantiation failures follow the
                // same throw-or-null rule as a missing class.
                lo_Object = Class.forName(ls_Class).newInstance();
                if (ls_Key != null) {
                    lm_Objects.
                            put(new StringBuffer(ls_Key).append(":").append(ls_ObjectName).toString(), lo_Object);
                }
            }
            return lo_Object;
        } catch (Exception e) {
            // Every exception from loading or creating the class is either rethrown unchanged or
            // turned into null.
            if (lb_ThrowException) {
                throw e;
            } else {
                return null;
            }
        }
    }

    /**
     * get line separator
     * @param properties Map that stores parameters of the command
     * @return String
     */
    protected static String getLf(Map properties) {
        // execute always stores "lf", so the "\r\n" default applies only to maps that did not pass
        // through execute.
        String lf = (String)properties.get("lf");
        if(lf == null){
            lf = "\r\n";
        }
        return lf;
    }

    /**
     * judge whether has rights
     * @param properties Map that stores parameters of the command
     * @return boolean
     */
    protected static boolean hasRights(Map properties){
        String ls_Key = (String)properties.get(SOJA_CONSOLE_KEY);
        // String.valueOf turns a missing key into "null", giving the lookup key
        // "null:SOJA_CONSOLE_HASRIGHTS"; without a stored Boolean the result is false.
        Object lo_Rights = lm_Objects.get(new StringBuffer(String.valueOf(ls_Key)).append(":").append(SOJA_CONSOLE_HASRIGHTS).toString());
        if(lo_Rights instanceof Boolean){
            return ((Boolean)lo_Rights).booleanValue();
        }else{
            return false;
        }
    }

    /**
     * set rights
     * @param properties Map that stores parameters of the command
     * @param rights whether has rights
     */
    protected static void setRights(Map properties, boolean rights){
        String ls_Key = (String)properties.get(SOJA_CONSOLE_KEY);
        // Written to the same composed key hasRights reads, in the map shared with cached objects,
        // so rights last as long as the session id or console run key.
        lm_Objects.put(new StringBuffer(String.valueOf(ls_Key)).append(":").append(SOJA_CONSOLE_HASRIGHTS).toString(), new Boolean(rights));
    }

    /**
     * get command expression
     * @param ls_Expr command expression
     * @param index index of the string
     * @return String
     */
    private static String getExpr(String[] ls_Expr, int index) {
        // Index is 1-based over non-empty tokens, so empty tokens, which repeated spaces may
        // yield, do not shift positions.
        if (ls_Expr == null) {
            return null;
        }
        int count = 0;
        for (int i = 0; i < ls_Expr.length; i++) {
            if(!StringUtils.isEmpty(ls_Expr[i])){
                count++;
            }
            // A match is checked only after counting, so the returned element is always the
            // index-th non-empty token.
            if (count == index) {
                return ls_Expr[i];
            }
        }
        return null;
    }

    /**
     * get command expression as a map
     * @param ls_Expr command expression
     * @param index index of the string
     * @return Map
     */
    private static Map getExprMap(String[] ls_Expr, int index) {
        // Always returns a map, empty for null input, because callers immediately put the key into
        // it.
        Map lm_Map = new HashMap();
        if (ls_Expr != null) {
            int count = 0;
            for (int i = 0; i < ls_Expr.length; i++) {
                if(!StringUtils.isEmpty(ls_Expr[i])){
                    count++;
                }
                // Once the start index is reached, every remaining element is taken, whether or
                // not it is empty.
                if (count >= index) {
                    if(StringUtils.contains(ls_Expr[i], "=")){
                        // "url=x" is stored as url→x; no key=value token affects the "parameter"
                        // entry.
                        lm_Map.put(StringUtils.before(ls_Expr[i], "="),StringUtils.after(ls_Expr[i], "="));
                    }else{
                        // A bare token maps to itself and also becomes "parameter"; with several
                        // bare tokens, the last one wins. Example: "login system abc" gives
                        // {abc=abc, parameter=abc}.
                        lm_Map.put(ls_Expr[i], ls_Expr[i]);
                        lm_Map.put(SOJA_CONSOLE_PARAMETER, ls_Expr[i]);
                    }
                }
            }
            return lm_Map;
        }
        return lm_Map;
    }

    /**
     * escape text for output in HTML
     * @param text text to escape
     * @return String
     */
    private static String escapeHtml(String text) {
        // Null becomes the empty string, so callers can pass nullable text directly.
        if (text == null) {
            return "";
        }
        StringBuffer lsb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Escapes the five HTML-significant characters, which covers both element text and the
            // quoted attribute value in service.
            switch (ch) {
                case '&': lsb.append("&amp;"); break;
                case '<': lsb.append("&lt;"); break;
                case '>': lsb.append("&gt;"); break;
                case '"': lsb.append("&quot;"); break;
                case '\'': lsb.append("&#39;"); break;
                default: lsb.append(ch);
            }
        }
        return lsb.toString();
    }

}
