/*
 * Supplies the base translator with this database's vendor error codes for bad SQL grammar and
 * data integrity, and leaves the connection-failure list empty.
 */
package soja.database.impl;

import soja.database.DbSQLExceptionTranslator;

public class DbSQLExceptionTranslatorSqlServer extends DbSQLExceptionTranslator
{
  protected int[] getBadSqlGrammarCodes()
  {
    return new int[] {102, 156, 170, 207, 208};
  }

  protected int[] getDataIntegrityCodes()
  {
    return new int[] {515, 547, 2601, 2627};
  }

  protected int[] getCannotGetConnectionCodes()
  {
    return new int[] {};
  }
}
