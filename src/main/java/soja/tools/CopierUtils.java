/*
 * Deep-copies an object by writing it to an in-memory serialized stream and reading it back.
 */
package soja.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象复制
 */
public final class CopierUtils {
	private CopierUtils() {
	}

	/**
	 * 以序列化方式深度复制一个 Serializable 对象
	 */
	public static Object copy(Object object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			// The stream is closed before the bytes are taken, so any buffered data is in the
			// array.
			oos.close();
			return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		} catch (Exception e) {
			// Any failure, such as an object that cannot be serialized, is rethrown as an
			// IllegalArgumentException.
			throw new IllegalArgumentException("can't copy " + object + ": " + e, e);
		}
	}
}
