/*
 * Supplies the base translator with this database's vendor error codes, one int array per
 * category: bad SQL grammar, data integrity and connection failures.
 */
package soja.database.impl;

import soja.database.DbSQLExceptionTranslator;

public class DbSQLExceptionTranslatorOracle extends DbSQLExceptionTranslator
{
  protected int[] getBadSqlGrammarCodes()
  {
    return new int[] {900, 904, 933, 936, 942};
  }

  protected int[] getDataIntegrityCodes()
  {
    return new int[] {1, 1400, 1407, 2291, 2292};
  }

  protected int[] getCannotGetConnectionCodes()
  {
    return new int[] {1017, 12541, 17002};
  }
}
