/*
 * Stores and loads strings as Base64 text in the app's private files directory. saveFile encodes
 * the UTF-8 bytes, deletes any existing file of that name, writes the encoded bytes, and logs
 * success or the failure message through zhangi. readFile reverses this: it reads the whole file,
 * decodes the Base64 and builds a UTF-8 string.
 */
package com.caltetix.biobridge.utils;

import android.content.Context;
import android.util.Base64;

import com.caltetix.biobridge.GlobalFuncKt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.text.Charsets;

/**
 * File 工具类
 */
public final class FileUtil {
    public static final String BODY_FILE = "bodyData.bbao";
    public static final FileUtil INSTANCE = new FileUtil();

    public final void deleteFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    public final String readFile(Context context, String fileName) {
        try {
            FileInputStream openFileInput = context.openFileInput(fileName);
            // available() only sizes the buffer; the loop keeps reading until read returns -1, so
            // the whole file is collected.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, openFileInput.available()));
            byte[] buffer = new byte[8192];
            while (true) {
                int read = openFileInput.read(buffer);
                if (read < 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            // Flag 0 is Base64.DEFAULT, the same flag saveFile uses for encoding.
            byte[] decode = Base64.decode(byteArrayOutputStream.toByteArray(), 0);
            return new String(decode, Charsets.UTF_8);
        } catch (Exception ignored) {
            return null;
        }
    }

    public final void saveFile(Context context, String fileName, String content) {
        StringBuilder sb;
        String message;
        // A null context makes the call do nothing, and nothing is logged.
        if (context != null) {
            try {
                byte[] encode = Base64.encode(content.getBytes(Charsets.UTF_8), 0);
                // Deleting first means the new content fully replaces the old file rather than
                // mixing with it.
                deleteFile(context, fileName);
                context.openFileOutput(fileName, 0).write(encode);
                GlobalFuncKt.zhangi(fileName + " 存储成功");
            } catch (FileNotFoundException e2) {
                sb = new StringBuilder();
                sb.append(fileName);
                sb.append(" 存储异常：");
                message = e2.getMessage();
                sb.append(message);
                GlobalFuncKt.zhangi(sb.toString());
            } catch (IOException e3) {
                sb = new StringBuilder();
                sb.append(fileName);
                sb.append(" 存储 IO 异常：");
                message = e3.getMessage();
                sb.append(message);
                GlobalFuncKt.zhangi(sb.toString());
            }
        }
    }
}
