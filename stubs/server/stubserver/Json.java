/* Stand-in for the maker's servers: reads fields of the app's JSON requests. */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;

import java.io.IOException;

public class Json {
    /** Replies leave out null fields, as the app's own mapper does. */
    public static final ObjectMapper MAPPER = new ObjectMapper().configure(JsonNodeFeature.WRITE_NULL_PROPERTIES, false);

    /** The text of a top-level field, or null when the body is not JSON or lacks it. */
    static String field(String body, String name) {
        try {
            JsonNode node = MAPPER.readTree(body).get(name);
            return node == null || node.isNull() ? null : node.asText();
        } catch (IOException e) {
            return null;
        }
    }
}
