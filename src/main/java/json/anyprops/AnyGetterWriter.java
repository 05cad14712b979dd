package json.anyprops;

import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.std.MapSerializer;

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
        member.fixAccess(config.isEnabled(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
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
    public void serializeAnyGetter(Object bean, JsonGenerator gen, SerializerProvider prov) throws IOException
    {
        Object value = member.getValue(bean);
        // A null result writes nothing for the any-getter, not even an empty object.
        if (value == null) {
            return;
        }
        // The message names the runtime class that was returned instead of a java.util.Map.
        if (!(value instanceof Map<?,?>)) {
            prov.reportBadDefinition(property.getType(),
                    String.format("Value returned by 'any-getter' %s() not java.util.Map but %s",
                            member.getName(), value.getClass().getName()));
        }
        // Use the map serializer directly when one is available
        if (mapSerializer != null) {
            // This cast is unchecked, and map keys are assumed to be Strings.
            mapSerializer.serializeWithoutTypeInfo((Map<String,Object>) value,
                    gen, prov);
            return;
        }
        serializer.serialize(value, gen, prov);
    }

    @SuppressWarnings("unchecked")
    public void resolve(SerializerProvider provider) throws JsonMappingException
    {
        // Only contextual serializers (MapSerializer is one) are replaced. The replacement is
        // checked again so that the direct map path follows the new serializer.
        if (serializer instanceof ContextualSerializer) {
            JsonSerializer<?> ser = provider.handlePrimaryContextualization(serializer, property);
            serializer = (JsonSerializer<Object>) ser;
            if (ser instanceof MapSerializer) {
                mapSerializer = (MapSerializer) ser;
            }
        }
    }
}
