package com.milenex.rhmessenger.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads an object serialized into the app's private file of the given name.
 */
public class InternalStorage {

    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        FileInputStream fin = context.openFileInput(key);
        try {
            ObjectInputStream ois = new ObjectInputStream(fin);
            return ois.readObject();
        } finally {
            fin.close();
        }
    }
}
