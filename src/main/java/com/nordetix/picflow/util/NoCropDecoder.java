/*
 * Turns a shader stream into text by copying it to a temporary file, then reading that file back
 * in 1 KB blocks, shifting each byte down by one and dropping a fixed number of trailing bytes.
 * decode passes the length of its key string as that trailing count and turns any failure into a
 * null result. The temporary file has one fixed name in the app's files directory, so overlapping
 * calls would share it.
 */
package com.nordetix.picflow.util;

import android.content.Context;

import com.nordetix.filter.opengl.filter.ShaderDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NoCropDecoder implements ShaderDecoder {

    @Override
    public synchronized String decode(Context context, InputStream encryptedFile) {
        try {
            String key = "easy";
            // Only the key's length is used, so four trailing bytes are dropped.
            String shaderString = decrypt(context, encryptedFile, key.length());
            return shaderString;
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return null;
    }
    
    public String decrypt(Context context, InputStream encryptedFile, int keyLength) throws Exception {
        File tempFile = createTempFile(context, encryptedFile);
        InputStream is = new FileInputStream(tempFile);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        byte[] tempBuf = new byte[bufferSize];
        
        long fileLength = tempFile.length();
        long effectiveLen = fileLength - keyLength;
        // Example: a 2054-byte file with keyLength 4 gives effectiveLen 2050, count 2 (2050 >> 10)
        // plus one for reminder 2, so blocks of 1024, 1024 and 2 bytes are kept.
        int reminder = (int) (effectiveLen % bufferSize);
        int count = (int) (effectiveLen >> 10);
        if(reminder != 0) {
            ++count;
        }
        int num;
        for (int i = 1; i <= count && (num = is.read(buffer)) > 0; i++) {
            // the trailing key bytes are cut off from the last block
            int len = reminder == 0 || i != count ? num : reminder;
            for(int j = 0; j < len; j++) {
                byte tempByte = buffer[j];
                // Each byte is decreased by one, with 0x00 wrapping to 0xff.
                tempBuf[j] = tempByte == 0 ? (byte)0xff : (byte) (tempByte - 1);
            }
            bao.write(tempBuf, 0, len);
        }
        bao.close();
        is.close();
        tempFile.delete();
        return new String(bao.toByteArray());
    }
    
    private File createTempFile(Context context, InputStream inputStream) throws IOException {
        File filesDir = context.getFilesDir();
        File file = new File(filesDir, "shader.temp");
        // A file left over from an earlier call is deleted first; the whole input stream is
        // drained into the file and then closed here.
        if(file.exists()) {
            file.delete();
        }
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int num;
        while ((num = inputStream.read(buffer)) != -1) {
            fos.write(buffer, 0, num);
            fos.flush();
        }
        fos.close();
        inputStream.close();
        return file;
    }
}
