/*
 * Filter contract: configure from a map, then test each object.
 */
package soja.search;

import java.util.Map;

public interface SearchFilter {
	public void set(Map map);

	public boolean accept(Object bo) throws Exception;
}
