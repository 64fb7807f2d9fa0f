/*
 * Configures the one Jackson ObjectMapper that the utilities shown here, such as LastEventUtils
 * and ImageViewerUtils, use for JSON. Because that instance is shared, a change to its settings
 * changes how every one of those callers writes and reads JSON.
 */
package com.milenex.inphochat.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class ObjectMapperUtils {
    private static final ObjectMapperUtils instance = new ObjectMapperUtils();
    private final ObjectMapper objectMapper = new ObjectMapper();

    private ObjectMapperUtils() {

        // Null fields are left out of the output, and output is pretty-printed.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        // Unknown JSON properties are ignored instead of failing, so extra fields in incoming JSON
        // do not break parsing.
        objectMapper.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Dates are written and read with CalendarUtils' format, so both sides of an exchange must
        // use the same pattern.
        objectMapper.setDateFormat(CalendarUtils.getSimpleDateFormat12());

        // Enums use toString in both directions; renaming an enum's toString output changes the
        // stored JSON and which values can be read back.
        objectMapper.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true);
        objectMapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);

    }
    public static ObjectMapperUtils getInstance(){
        return instance;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}
