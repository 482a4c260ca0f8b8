package app.di.core.reflect;

import app.di.core.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A TypeToken that keeps its full generic type: subclass it with the type argument filled in.
 */
public abstract class TypeReference<T> implements TypeToken<T> {
	private final Type type;

	protected TypeReference() {
		Type superType = getClass().getGenericSuperclass();
		if (!(superType instanceof ParameterizedType)) {
			throw new IllegalStateException("TypeReference must be created with its type argument");
		}
		this.type = ((ParameterizedType) superType).getActualTypeArguments()[0];
	}

	@Override
	public Type getType() {
		return type;
	}
}
