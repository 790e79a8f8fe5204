/*
 * Static file helpers, each opening and closing its own streams. They read and write
 * Java-serialized objects, create directory chains, compute a file's MD5 as hex, read and write
 * whole files as bytes, and download an image's bytes to a local file. Most failures are printed
 * and reported as null, false or an empty string, while readObject lets its I/O and class errors
 * reach the caller.
 */
package com.privedor.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class IOUtils {

    public static Object readObject(File file) throws IOException, ClassNotFoundException {
        // A missing file gives null, but a corrupt stream or an unknown class throws.
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        ObjectInputStream objIn = null;
        try {
            in = new FileInputStream(file);
            objIn = new ObjectInputStream(in);
            Object obj = objIn.readObject();
            return obj;
        } finally {
            // Closes the object stream before the file stream it wraps. A close failure is only
            // printed, so the read result still returns.
            try {
                if (objIn != null) {
                    objIn.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将对象序列化并写入到指定文件
     *
     * @param obj
     * @param file
     */
    public static boolean writeObject(Object obj, File file) {
        // The old file is removed first. Any failure while serializing returns false instead of
        // throwing.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        ObjectOutputStream objOut = null;
        try {
            out = new FileOutputStream(file);
            objOut = new ObjectOutputStream(out);
            objOut.writeObject(obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (objOut != null) {
                    objOut.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 根据文件创建文件夹，当文件夹存在的时候将不会保存（避免删除做已经存在的目录）
     *
     * @param file
     */
    public static void mkdir(File file) {
        // A relative path runs out of parents at its top folder.
        if (file == null) {
            return;
        }
        // Parents are created first by recursion, so the chain is built from the top down. An
        // existing directory stops the recursion.
        if (!file.isDirectory()) {
            mkdir(file.getParentFile());
            file.mkdir();
        }
    }

    /** * md5验证 * * @return String */

    public static String getMd5ByFile(File file) {
        // Stays empty when the file is missing or hashing fails.
        String value = "";
        FileInputStream in = null;
        try {
            if (!file.exists()) {
                return value;
            }
            in = new FileInputStream(file);
            // Maps the whole file read-only, so the digest covers file.length() bytes.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so
            // the result can be shorter than 32 hex digits.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }


    /**
     * 将字节写入文件
     *
     * @param newPath String 写入的文件路径
     * @return boolean
     */
    public static boolean writeFile(byte[] bytes, String newPath) {
        FileOutputStream out = null;
        boolean succeed = false;
        try {
            // FileOutputStream truncates an existing file at this path before writing.
            out = new FileOutputStream(newPath);
            out.write(bytes, 0, bytes.length);
            out.close();
            succeed = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return succeed;
    }

    /**
     * 读取文件转换为byte
     *
     * @param oldPath
     */
    public static byte[] readFile(String oldPath) {
        // Stays null when the path does not exist or reading fails.
        byte[] readByte = null;
        InputStream inStream = null;
        ByteArrayOutputStream bytesOut = null;
        try {
            int bytesum = 0;
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                return readByte;
            }
            inStream = new FileInputStream(oldPath); // 读入原文件
            bytesOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1444];
            int byteread = 0;
            // Reads chunks until read returns -1 and appends each one, so files of any size
            // collect into one array.
            while ((byteread = inStream.read(buffer)) != -1) {
                bytesum += byteread; // 字节数 文件大小
                bytesOut.write(buffer, 0, byteread);
            }
            inStream.close();
            bytesOut.close();
            readByte = bytesOut.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (bytesOut != null) {
                    bytesOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return readByte;
    }

    /**
     * 加载资源图片到本地
     *
     * @param localPathFile 本地存储图片全路径
     * @param rul           服务器图片URL
     */
    public static byte[] loadServerImageToLocal(File localPathFile, String rul) {
        // A null or empty download returns null and leaves any existing local file in place.
        byte[] returnByte = OkHttpUtil.getBytes(rul);
        if (returnByte == null || returnByte.length == 0) {
            return null;
        }
        // Any old copy is deleted before writing. The downloaded bytes are returned even if saving
        // them fails, because that exception is swallowed.
        if (localPathFile.exists()) {
            localPathFile.delete();
        }
        FileOutputStream os;
        try {
            os = new FileOutputStream(localPathFile);
            ImageUtil.copyStream(returnByte, os);
        } catch (Exception e) {
        }
        return returnByte;
    }

}
