/*
 * Returns a new collection of the input's own class holding the objects the filter accepts, in the
 * input's iteration order.
 */
package soja.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchUtils {

	public static Collection search(Collection lc_Objects, SearchFilter sf) {
		List ll_Source = new ArrayList();
		Collection result = null;
		try {
			if (lc_Objects != null) {
				// Needs a public no-argument constructor on the input's class; any failure,
				// including a filter exception, becomes a RuntimeException carrying only its
				// message. Null input returns null.
				result = (Collection) lc_Objects.getClass().newInstance();
				ll_Source.addAll(lc_Objects);

				for (int i = 0; i < ll_Source.size(); i++) {
					Object lo_Object = ll_Source.get(i);
					if (sf.accept(lo_Object)) {
						result.add(lo_Object);
					}
				}
				return result;
			} else {
				return result;
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

}
