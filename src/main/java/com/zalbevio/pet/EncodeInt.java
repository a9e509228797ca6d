/*
 * Keeps an int only as its XOR with a fixed key, decoded on each read, and passes it through Gson
 * as a bare JSON integer.
 */
package com.zalbevio.pet;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * An int held encoded in memory, so that its value cannot be found by scanning for it. It is
 * mutable and shared by reference. In the tables and the save its JSON form is the plain number.
 */
@JsonAdapter(EncodeInt.Adapter.class)
public class EncodeInt {
    private static final int KEY = 0x5a3c96e1;
    /**
     * Holds value ^ KEY; XOR with the same key in getValue undoes it.
     */
    private volatile int code;

    public EncodeInt(int value) {
        set(value);
    }

    public int getValue() {
        return code ^ KEY;
    }

    public void set(int value) {
        code = value ^ KEY;
    }

    /**
     * The lock keeps concurrent add calls on one instance from losing updates; the sum wraps on
     * int overflow.
     */
    public synchronized void add(int value) {
        set(getValue() + value);
    }

    static class Adapter extends TypeAdapter<EncodeInt> {
        @Override
        public void write(JsonWriter out, EncodeInt value) throws IOException {
            out.value(value.getValue());
        }

        @Override
        public EncodeInt read(JsonReader in) throws IOException {
            return new EncodeInt(in.nextInt());
        }
    }
}
