/*
 * Builds Burlap readers and writers that agree on how subclasses of java.util.Date take reference
 * numbers: the reader reserves a slot for each such date, and the writer never records one.
 * input() installs the shared factory, whose getDeserializer wraps date deserializers. output()
 * overrides addRef.
 */
package soja.sysmanager.webservice.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.caucho.burlap.io.BurlapInput;
import com.caucho.burlap.io.BurlapOutput;
import com.caucho.hessian.io.AbstractDeserializer;
import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.SerializerFactory;

/**
 * Burlap (hessian 3.1.5) 写出 java.sql.Date/Time/Timestamp 时把它记为一个引用, 读入时却不记,
 * 于是其后的引用都指向错误的对象。服务端按客户端的做法读写: 读入时记下这些日期, 写出时不记。
 */
class SqlDateRefs extends SerializerFactory {

	/**
	 * A single factory instance is shared by every reader that input() builds.
	 */
	private static final SqlDateRefs FACTORY = new SqlDateRefs();

	static BurlapInput input(InputStream is) {
		BurlapInput in = new BurlapInput(is);
		in.setSerializerFactory(FACTORY);
		return in;
	}

	static BurlapOutput output(OutputStream os) {
		return new BurlapOutput(os) {
			public boolean addRef(Object object) throws IOException {
				// Returning false without calling super means a date never gets a reference
				// number, so it is written in full each time and later reference numbers keep
				// matching the reader's.
				return !isSqlDate(object.getClass()) && super.addRef(object);
			}
		};
	}

	private static boolean isSqlDate(Class cl) {
		// Matches every subclass of java.util.Date but not Date itself.
		return java.util.Date.class.isAssignableFrom(cl) && cl != java.util.Date.class;
	}

	public Deserializer getDeserializer(Class cl) throws HessianProtocolException {
		final Deserializer deserializer = super.getDeserializer(cl);
		if (!isSqlDate(cl)) {
			return deserializer;
		}
		return new AbstractDeserializer() {
			public Class getType() {
				return deserializer.getType();
			}

			public Object readMap(AbstractHessianInput in) throws IOException {
				// The slot is reserved before the date's content is read, so its index is taken in
				// the same order the writing side numbered objects.
				int ref = in.addRef(null);
				Object date = deserializer.readMap(in);
				in.setRef(ref, date);
				return date;
			}
		};
	}
}
