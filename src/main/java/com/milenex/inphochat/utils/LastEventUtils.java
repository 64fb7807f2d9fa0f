/*
 * Creates channel last-event records stamped with the current UTC time and converts them to and
 * from JSON using the shared ObjectMapper. Each method returns null instead of throwing when
 * creation, serialization or parsing fails.
 */
package com.milenex.inphochat.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.json.model.ChannelLastEvent;

public class LastEventUtils {

    private static final Logger logger = LoggerFactory.getLogger(LastEventUtils.class);

    private LastEventUtils(){

    }

    /**
     * Returns null if building the timestamp or the event throws.
     */
    public static ChannelLastEvent getLastEvent(ChannelLastEvent.ChannelEvent channelEvent){

        ChannelLastEvent channelLastEvent;

        try {
            channelLastEvent = new ChannelLastEvent(channelEvent, CalendarUtils.GetUTCdatetimeAsDate());

        }catch (Exception ex){
            logger.error("Exception",ex);
            channelLastEvent = null;
        }

        return channelLastEvent;
    }

    /**
     * A null event gives null; a serialization failure is logged and also gives null.
     */
    public static String getLastEventJson(ChannelLastEvent channelLastEvent){

        String lastEvent = null;
        if(channelLastEvent != null){

            try {
                ObjectMapper mapper = ObjectMapperUtils.getInstance().getObjectMapper();

                // The shared mapper leaves out null fields and writes enums with toString, so the
                // JSON text depends on that configuration.
                lastEvent = mapper.writeValueAsString(channelLastEvent);

            } catch (Exception e) {
                logger.error("Exception e");
            }
        }

        return lastEvent;
    }

    /**
     * Null or empty input gives null without touching the mapper; malformed JSON is logged and
     * gives null.
     */
    public static ChannelLastEvent getLastEventFromJson(String lastEvent){

        ChannelLastEvent channelLastEvent = null;

        if(lastEvent != null && lastEvent.length() > 0){
            ObjectMapper mapper = ObjectMapperUtils.getInstance().getObjectMapper();

            try{
                channelLastEvent = mapper.readValue(lastEvent, ChannelLastEvent.class);
            }catch (Exception e) {
                logger.error("Exception ",e);
            }
        }

        return channelLastEvent;
    }
}
