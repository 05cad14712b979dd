/*
 * Tests AnyGetterWriter by placing it inside a custom serializer for a one-field record.
 * HolderSerializer writes a fixed kind field and then lets the writer add the map's entries as
 * further fields. write builds the BeanProperty and accessor for Holder.props by introspection and
 * chooses the serializer handed to the writer. It then fixes access and serializes through a new
 * ObjectMapper that registers HolderSerializer. Because resolving HolderSerializer resolves the
 * writer, the tests can observe what the writer does with a serializer in that step.
 */
package json.anyprops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyMetadata;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.exc.InvalidDefinitionException;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.ResolvableSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import json.anyprops.AnyGetterWriter;

/** AnyGetterWriter writing a bean's extra properties inside an ObjectMapper serialization. */
@RunWith(RobolectricTestRunner.class)
public class AnyGetterWriterTest {

    /**
     * The NON_NULL content inclusion is the setting the last test expects the map serializer to
     * take from the property, dropping null entries.
     */
    record Holder(@JsonInclude(content = JsonInclude.Include.NON_NULL) Object props) {
    }

    /** Writes {"kind":"holder", ...the any-getter's entries}; resolving it resolves the writer. */
    static final class HolderSerializer extends StdSerializer<Holder> implements ResolvableSerializer {
        private final AnyGetterWriter writer;

        HolderSerializer(AnyGetterWriter writer) {
            super(Holder.class);
            this.writer = writer;
        }

        @Override
        public void resolve(SerializerProvider provider) throws JsonMappingException {
            writer.resolve(provider);
        }

        @Override
        public void serialize(Holder holder, JsonGenerator gen, SerializerProvider provider) throws IOException {
            gen.writeStartObject();
            gen.writeStringField("kind", "holder");
            // Entries are written between kind and the closing brace, so they read as the holder's
            // own fields.
            writer.serializeAnyGetter(holder, gen, provider);
            gen.writeEndObject();
        }
    }

    /** Stands for a serializer known only once resolved: it then becomes the provider's map serializer. */
    static final class LaterMapSerializer extends StdSerializer<Object> implements ResolvableSerializer, ContextualSerializer {
        LaterMapSerializer() {
            super(Object.class);
        }

        @Override
        public void resolve(SerializerProvider provider) {
        }

        @Override
        public JsonSerializer<?> createContextual(SerializerProvider provider, BeanProperty property) throws JsonMappingException {
            // When contextualized, it gives way to the provider's primary serializer for the
            // property's Map type.
            return provider.findPrimaryPropertySerializer(property.getType(), property);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            // Marks output with resolved:no; no expected string contains it, so a test fails if
            // this serializer is still in use when writing.
            gen.writeStringField("resolved", "no");
        }
    }

    private final ObjectMapper plain = new ObjectMapper();
    private final JavaType mapType = plain.constructType(Map.class);

    private String write(Object props, boolean resolvable) throws Exception {
        // true hands the writer a LaterMapSerializer; false leaves the choice to the provider.
        return write(props, resolvable ? new LaterMapSerializer() : null);
    }

    /** With no serializer given, the provider's map serializer for the property. */
    private String write(Object props, JsonSerializer<?> given) throws Exception {
        // Holder has a single property, props, so entry 0 is its accessor.
        AnnotatedMember getter = plain.getSerializationConfig().introspect(plain.constructType(Holder.class))
                .findProperties().get(0).getAccessor();
        // The property is typed as Map whatever the value holds, so a String value reaches the
        // writer, which refuses it.
        BeanProperty property = new BeanProperty.Std(PropertyName.construct("props"), mapType, null, getter, PropertyMetadata.STD_OPTIONAL);
        JsonSerializer<?> serializer = given != null ? given
                : plain.getSerializerProviderInstance().findPrimaryPropertySerializer(mapType, property);
        AnyGetterWriter writer = new AnyGetterWriter(property, getter, serializer);
        writer.fixAccess(plain.getSerializationConfig());
        // Each call builds its own mapper with only the HolderSerializer module added.
        return new ObjectMapper().registerModule(new SimpleModule().addSerializer(Holder.class, new HolderSerializer(writer)))
                .writeValueAsString(new Holder(props));
    }

    @Test
    public void anyGetterEntriesAreWrittenAsTheBeanOwnFieldsNullAsNothingAndANonMapIsRefused() throws Exception {
        // LinkedHashMap keeps level before name, which fixes the expected output order.
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("level", 3);
        props.put("name", "Abebe");
        assertEquals("{\"kind\":\"holder\",\"level\":3,\"name\":\"Abebe\"}", write(props, false));
        // A null any-getter value adds no entries, leaving only kind.
        assertEquals("{\"kind\":\"holder\"}", write(null, false));
        try {
            write("text", false);
            fail();
        } catch (InvalidDefinitionException e) {
            // A non-Map value is refused with InvalidDefinitionException naming the accessor and
            // both types.
            assertTrue(e.getMessage(), e.getMessage().contains("'any-getter' props() not java.util.Map but java.lang.String"));
        }
    }

    @Test
    public void resolveReplacesAResolvableSerializerWithTheMapSerializer() throws Exception {
        // A single-entry map avoids depending on Map.of's iteration order.
        assertEquals("{\"kind\":\"holder\",\"score\":9}", write(Map.of("score", 9), true));
    }

    @Test
    public void aMapSerializerFoundBeforeThePropertyTakesThePropertysSettings() throws Exception {
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("level", 3);
        // The serializer here was found without the property, yet the null note must still be
        // dropped, so it must have taken the property's NON_NULL content setting.
        props.put("note", null);
        assertEquals("{\"kind\":\"holder\",\"level\":3}",
                write(props, plain.getSerializerProviderInstance().findValueSerializer(mapType)));
    }
}
