/*
 * Provides one shared Jackson ObjectMapper set up for recovery JSON. It is built once at class
 * load and handed out through getObjectMapper(), so every caller reads and writes with the same
 * settings.
 */
package com.milenex.inphochat.recovery;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.milenex.inphochat.utils.CalendarUtils;

public class MessageObjectMapper {
    private static final MessageObjectMapper instance;
    private final ObjectMapper objectMapper;

    static {
        instance = new MessageObjectMapper();
    }

    private MessageObjectMapper(){
        // Init
        objectMapper = new ObjectMapper();
        // Null fields are left out of the output, and the output is indented.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        // Unknown JSON properties are ignored, so extra fields from the server do not fail
        // parsing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Dates use the app's formatter, and enums are written and read through toString(), so
        // both directions must agree on those strings.
        objectMapper.setDateFormat(CalendarUtils.getSimpleDateformatToString());
        objectMapper.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true);
        objectMapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
    }

    public static MessageObjectMapper getInstance() {
        return instance;
    }

    public ObjectMapper getObjectMapper(){
        return this.objectMapper;
    }
}
