package soja.console;

import java.util.Iterator;
import java.util.Map;

import soja.database.DbConnection;
import soja.database.DbResource;

/**
 *
 * Soja console object for database
 */
public class Database {

    /**
     * constructor of Database
     */
    public Database() {
    }

    /**
     * description of the object
     * @return StringBuffer
     */
    public StringBuffer note() {
        return new StringBuffer("manager database connection pool");
    }

    /**
     * command to show pool information
     * @return StringBuffer
     */
    public StringBuffer show() {
        return new StringBuffer("show database connection pool information");
    }

    /**
     * the code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer show(Map properties){
        String lf = Center.getLf(properties);
        StringBuffer lsb = new StringBuffer();
        Map lm_DbConnections = DbResource.getDbConnections();
        if (!lm_DbConnections.isEmpty()) {
            try {
                int i = 0;
                for (Iterator lit_DbConnections = lm_DbConnections.keySet().iterator();
                             lit_DbConnections.hasNext(); ) {
                    String ls_Key = (String) lit_DbConnections.next();
                    DbConnection dbConnection = (DbConnection) lm_DbConnections.get(ls_Key);
                    i++;
                    lsb.append(new StringBuffer(String.valueOf(i)).append(") key=").append(ls_Key).append(", userName=").append(dbConnection.getMetaData().getUserName()).append(", numActive=").append(dbConnection.getNumActive()).append(", numIdle=").append(dbConnection.getNumIdle()).append(lf).toString());
                }
            } catch (Exception e) {
                lsb.append(new StringBuffer("访问应用数据库出现错误").append(e.getMessage()).toString());
            }
        }
        return lsb;
    }


    /**
     * command to clear database cache
     * @return StringBuffer
     */
    public StringBuffer clear(){
        return new StringBuffer("show database connection pool information");
    }

    /**
     * code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer clear(Map properties) {
        StringBuffer lsb = new StringBuffer();
        // judge whether has rights
        if(!Center.hasRights(properties)){
            return new StringBuffer("please login at first!");
        }
        Map lm_DbConnections = DbResource.getDbConnections();
        Iterator lit_DbConnections = lm_DbConnections.keySet().iterator();
        String lf = Center.getLf(properties);
        while (lit_DbConnections.hasNext()) {
            String ls_Key = (String) lit_DbConnections.next();
            DbConnection dbConnection = (DbConnection) lm_DbConnections.get(ls_Key);
            try{
                dbConnection.createDbStatement().clearDataCache(null);
            }catch(Exception e){
                lsb.append(new StringBuffer("clear database failure: ").append(e.getMessage()).append(lf).toString());
            }
        }
        lsb.append(new StringBuffer("clear database datacache finished!").append(lf).toString());
        return lsb;
    }
}
