package soja.lang.handshake;

import java.util.Map;

/**
 * 向外提供资源: 名称 -> HandData
 */
public interface HandShakeable
{
  public Map defineHand();
}
