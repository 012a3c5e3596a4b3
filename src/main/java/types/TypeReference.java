package types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Keeps the type argument of an anonymous subclass, e.g. new TypeReference<DnsConfig>() {}. */
public abstract class TypeReference<T> {
    public final Type type;

    protected TypeReference() {
        this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
