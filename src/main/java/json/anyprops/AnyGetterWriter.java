package json.anyprops;

import a6.BeanProperty;
import a6.JsonSerializer;
import a6.MapperFeature;
import a6.SerializationConfig;
import a6.SerializerProvider;

import java.util.Map;

import h6.AnnotatedMember;
import n6.MapSerializer;
import t5.JsonGenerator;

/**
 * Object that handles details of serialization of "any getters",
 * methods that return <code>Map</code> values to
 * be serialized as contents of JSON Object being serialized.
 */
public class AnyGetterWriter
{
    protected final AnnotatedMember member;

    /**
     * Declared property for the property that
     * accesses properties from "any getter".
     */
    protected final BeanProperty property;

    /**
     * Set only when the serializer is a MapSerializer. Otherwise it stays null and the generic
     * serializer is used.
     */
    protected MapSerializer mapSerializer;

    /**
     * Serializer used for the value returned by the "any getter".
     */
    protected JsonSerializer<Object> serializer;

    /*
    /**********************************************************
    /* Life-cycle
    /**********************************************************
     */

    @SuppressWarnings("unchecked")
    public AnyGetterWriter(BeanProperty property,
                           AnnotatedMember accessor, JsonSerializer<?> serializer)
    {
        member = accessor;
        this.property = property;
        this.serializer = (JsonSerializer<Object>) serializer;

        if (serializer instanceof MapSerializer) {
            mapSerializer = (MapSerializer) serializer;
        }
    }

    public void fixAccess(SerializationConfig config)
    {
        member.h(config.C(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
    }

    /*
    /**********************************************************
    /* Serialization
    /**********************************************************
     */

    /**
     * Serializes the map returned by the "any getter" of the given bean.
     */
    @SuppressWarnings("unchecked")
    public void serializeAnyGetter(Object bean, JsonGenerator gen, SerializerProvider prov)
    {
        Object value = member.m(bean);
        // A null result writes nothing for the any-getter, not even an empty object.
        if (value == null) {
            return;
        }
        // The message names the runtime class that was returned instead of a java.util.Map.
        if (!(value instanceof Map<?,?>)) {
            prov.j(property.getType(),
                    String.format("Value returned by 'any-getter' %s() not java.util.Map but %s",
                            member.c(), value.getClass().getName()));
        }
        // Use the map serializer directly when one is available
        if (mapSerializer != null) {
            // This cast is unchecked, and map keys are assumed to be Strings.
            mapSerializer.I((Map<String,Object>) value,
                    gen, prov);
            return;
        }
        serializer.f(value, gen, prov);
    }

    public void resolve(SerializerProvider provider)
    {
        // Only resolvable serializers are replaced. The replacement is checked again so that the
        // direct map path follows the new serializer.
        if (serializer instanceof ResolvableSerializer) {
            JsonSerializer<Object> ser = provider.T(serializer, property);
            serializer = ser;
            if (ser instanceof MapSerializer) {
                mapSerializer = (MapSerializer) ser;
            }
        }
    }
}
