/*
 * Evaluates ${...} expressions with a shared jakarta.el ExpressionFactory. Each call builds a
 * fresh ELContext. Its resolver looks up top-level names on a caller-supplied context object, and
 * its function mapper finds public static methods in caller-supplied classes. Runtime failures
 * from parsing, resolution or conversion are rethrown as the checked ELException.
 */
package soja.lang.el;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import jakarta.el.ArrayELResolver;
import jakarta.el.BeanELResolver;
import jakarta.el.CompositeELResolver;
import jakarta.el.ELContext;
import jakarta.el.ELResolver;
import jakarta.el.ExpressionFactory;
import jakarta.el.FunctionMapper;
import jakarta.el.ListELResolver;
import jakarta.el.MapELResolver;
import jakarta.el.VariableMapper;

/**
 * 表达式(${...})求值, 交给 jakarta.el 完成.
 * 表达式中的顶层名字在 context 对象上取值: Map 取键, JavaBean 取属性.
 */
public class ELManager {
	/**
	 * Created once and shared by all calls. Each evaluation gets its own context, so no per-call
	 * state lives here.
	 */
	private static final ExpressionFactory factory = ExpressionFactory.newInstance();

	public static Object evaluate(String expression, Object context, Class expectedType) throws ELException {
		return evaluate(expression, context, expectedType, null);
	}

	/**
	 * @param functions null, 或元素为 Class (函数无前缀) 或单项 Map {前缀 → Class} 的 Collection;
	 *                  这些类的 public static 方法可在表达式中以 前缀:方法名(...) 调用
	 */
	public static Object evaluate(String expression, Object context, Class expectedType, Object functions)
			throws ELException {
		try {
			ELContext elContext = new Context(new Resolver(context), new Functions(functions));
			// The expression is parsed and evaluated in the same context, and expectedType drives
			// coercion. For example, "${a + 1}" with context Map {a=2} and Integer.class yields 3.
			return factory.createValueExpression(elContext, expression, expectedType).getValue(elContext);
		} catch (RuntimeException e) {
			// jakarta.el.ELException is itself a RuntimeException, so this catch also covers parse
			// and resolution errors. It likewise catches a ClassCastException from a functions
			// argument that is not a Collection.
			throw new ELException(e.getMessage(), e);
		}
	}

	private static class Context extends ELContext {
		private ELResolver resolver;

		private FunctionMapper functionMapper;

		Context(ELResolver resolver, FunctionMapper functionMapper) {
			this.resolver = resolver;
			this.functionMapper = functionMapper;
		}

		public ELResolver getELResolver() {
			return resolver;
		}

		public FunctionMapper getFunctionMapper() {
			return functionMapper;
		}

		/**
		 * Returning null leaves no variable mappings, so names can only come through the resolver.
		 */
		public VariableMapper getVariableMapper() {
			return null;
		}
	}

	/**
	 * 顶层名字(base 为 null)在 root 上取值
	 */
	private static class Resolver extends CompositeELResolver {
		private Object root;

		Resolver(Object root) {
			this.root = root;
			add(new MapELResolver());
			add(new ListELResolver());
			add(new ArrayELResolver());
			add(new BeanELResolver());
		}

		/**
		 * Top-level names arrive with a null base and are looked up on root, while nested
		 * properties pass their real base. For example, ${user.name} reads user from root, then
		 * name from that value. The added resolvers are tried in the order Map, List, Array, Bean,
		 * and the first one that handles the base supplies the value.
		 */
		public Object getValue(ELContext context, Object base, Object property) {
			return super.getValue(context, base == null ? root : base, property);
		}
	}

	private static class Functions extends FunctionMapper {
		private Object functions;

		Functions(Object functions) {
			this.functions = functions;
		}

		/**
		 * Scans the collection in order and returns the first public static method named
		 * localName. A Map element maps prefixes to classes, while a bare Class element is used
		 * only when the prefix is empty. For example, ${fn:f(1)} needs an element Map {"fn" →
		 * SomeClass}. Overloads are not told apart: whichever matching method getMethods lists
		 * first wins.
		 */
		public Method resolveFunction(String prefix, String localName) {
			if (functions == null)
				return null;
			for (Iterator it = ((Collection) functions).iterator(); it.hasNext();) {
				Object function = it.next();
				Class c = null;
				if (function instanceof Map) {
					c = (Class) ((Map) function).get(prefix);
				} else if ("".equals(prefix)) {
					c = (Class) function;
				}
				if (c == null)
					continue;
				Method[] methods = c.getMethods();
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().equals(localName) && Modifier.isStatic(methods[i].getModifiers()))
						return methods[i];
				}
			}
			// Null leaves the function unresolved, which the EL parser reports as an error.
			return null;
		}
	}
}
