/*
 * Computes a file's MD5 digest as a lowercase hex string by mapping the file read-only in chunks,
 * passing each chunk to a MessageDigest, then turning the 16-byte result into 32 hex characters;
 * any exception yields null instead.
 */
package com.caltetix.biobridge.fan.analysis;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Util {
    public static String getFileMD5(File file) {
        char strDigest[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        StringBuffer sb = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            FileChannel ch = fis.getChannel();

            long filesize = ch.size();
            // The chunk count is the size divided by Integer.MAX_VALUE, rounded up. A
            // 3,000,000,000-byte file gives 2 chunks. An empty file gives 0 chunks, so the digest
            // covers no data.
            int tmpInt = (int)Math.ceil(filesize/(double)Integer.MAX_VALUE);

            // A single mapping is limited to Integer.MAX_VALUE bytes, so the file is mapped in chunks
            long position = 0;
            int tmpLength = Integer.MAX_VALUE;
            MappedByteBuffer[] Buffers = new MappedByteBuffer[tmpInt];
            for(int i=0;i<tmpInt;i++){
                // The chunks before the last are capped at Integer.MAX_VALUE bytes, and the last
                // takes the remainder. For 3,000,000,000 bytes that is 2,147,483,647 bytes, then
                // 852,516,353.
                long length = filesize - position;
                if(length>=Integer.MAX_VALUE){
                    length = tmpLength;
                }
                Buffers[i] = ch.map(FileChannel.MapMode.READ_ONLY,position,length);
                position +=length;
            }
            for(int i=0;i<tmpInt;i++){
                md5.update(Buffers[i]);
            }

            byte[] btInput = md5.digest();

            int j = btInput.length;
            sb = new StringBuffer(j * 2);
            for (int i = 0; i < j; i++) {
                byte byte0 = btInput[i];
                // The 0xf0 mask drops the sign bits a negative byte gains when promoted to int.
                // Byte 0xAB thus gives 'a' then 'b'.
                char c1 = strDigest[(byte0 & 0xf0) >> 4];
                char c2 = strDigest[byte0 & 0xf];
                sb.append(c1);
                sb.append(c2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable file lands here, so callers must handle null.
            return null;
        }
        return sb.toString();
    }
}
