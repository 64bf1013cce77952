package soja.lang.handshake;

public class HandData
{
  private Object data;

  public HandData(Object data)
  {
    this.data = data;
  }

  public Object getData()
  {
    return data;
  }
}
