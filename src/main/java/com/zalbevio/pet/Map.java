/*
 * Data holders for a map and its events, with numeric fields stored as EncodeInt.
 */
package com.zalbevio.pet;

public class Map {
    public static class Event
    {
        EncodeInt id;
        EncodeInt type;
        String text;
        
    }
    EncodeInt id;
    EncodeInt mapId;
    String name,info;
    EncodeInt []location;
    EncodeInt type;
    Event[]event;
}
