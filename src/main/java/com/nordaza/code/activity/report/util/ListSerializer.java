/*
 * Converts a list to a Base64 string with Java object serialization and back, so the list can be
 * kept as text; deserialize reverses serialize step by step. Every element must be Serializable or
 * writeObject throws.
 */
package com.nordaza.code.activity.report.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

public class ListSerializer {

    public static String serialize(List list) throws IOException {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(arrayOutputStream);
        objectOutputStream.writeObject(list);
        // Base64.DEFAULT adds line breaks to the output; decoding with the same flag accepts them.
        String serStr = new String(Base64.encode(arrayOutputStream.toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return serStr;
    }

    public static List deserialize(String serStr) throws StreamCorruptedException, IOException, ClassNotFoundException {
        byte[] mobileBytes = Base64.decode(serStr.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(arrayInputStream);
        // The cast only succeeds if the stored object is a List.
        List list = (List) objectInputStream.readObject();
        objectInputStream.close();
        return list;
    }
}
