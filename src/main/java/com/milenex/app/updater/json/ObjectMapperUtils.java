package com.milenex.app.updater.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The updater's one JSON mapper. Replies with fields it does not know still parse.
 */
public class ObjectMapperUtils {
	private static final ObjectMapperUtils instance = new ObjectMapperUtils();
	private final ObjectMapper objectMapper = new ObjectMapper();

	private ObjectMapperUtils() {
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static ObjectMapperUtils getInstance() {
		return instance;
	}

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}
}
