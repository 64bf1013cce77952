/*
 * Checks a string value and throws when it does not pass.
 */
package soja.validator;

import soja.base.UnauthorizedException;

/**
 * 检验一个值, 不合格时抛出 UnauthorizedException
 */
public interface Validator
{
  public void validate(String value) throws UnauthorizedException;
}
