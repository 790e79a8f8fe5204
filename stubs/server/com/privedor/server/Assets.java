/*
 * Part of the stand-in for the app's own server (which can't be had here): builds the files that
 * server names in its replies - solid-colour PNG room, gift and welcome images, an animated GIF
 * gift, a short WAV gift sound and the update package - and their MD5 in the form the app computes.
 */
package com.privedor.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Assets {
    private Assets() {
    }

    /** MD5 as IOUtils.getMd5ByFile writes it: lower-case hex without leading zeros. */
    static String md5(byte[] data) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A w x h PNG of one RGB colour. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A looping w x h GIF with one solid frame per colour, 200 ms each. */
    static byte[] gif(int w, int h, int... colors) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
        short16(out, w);
        short16(out, h);
        out.write(0xF1); // global colour table of 4 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 4; i++) {
            int c = i < colors.length ? colors[i] : 0;
            out.write(c >> 16);
            out.write(c >> 8);
            out.write(c);
        }
        out.writeBytes(new byte[] {0x21, (byte) 0xFF, 11});
        out.writeBytes("NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[] {3, 1, 0, 0, 0});
        for (int f = 0; f < colors.length && f < 4; f++) {
            out.writeBytes(new byte[] {0x21, (byte) 0xF9, 4, 0, 20, 0, 0, 0});
            out.write(0x2C);
            short16(out, 0);
            short16(out, 0);
            short16(out, w);
            short16(out, h);
            out.write(0);
            out.write(2); // LZW minimum code size
            byte[] lzw = lzw(w * h, f);
            for (int i = 0; i < lzw.length; i += 255) {
                int n = Math.min(255, lzw.length - i);
                out.write(n);
                out.write(lzw, i, n);
            }
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    /** 3-bit codes: a clear code before every two literals keeps the decoder's table small. */
    private static byte[] lzw(int pixels, int index) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc = 0, bits = 0;
        int[] codes = new int[pixels + pixels / 2 + 3];
        int n = 0;
        for (int i = 0; i < pixels; i++) {
            if (i % 2 == 0) {
                codes[n++] = 4;
            }
            codes[n++] = index;
        }
        codes[n++] = 5;
        for (int i = 0; i < n; i++) {
            acc |= codes[i] << bits;
            bits += 3;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }

    private static void short16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    /** An 8 kHz 8-bit mono WAV square tone. */
    static byte[] wav(int millis, int hz) {
        int n = 8000 * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        int32(out, 36 + n);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        int32(out, 16);
        short16(out, 1);
        short16(out, 1);
        int32(out, 8000);
        int32(out, 8000);
        short16(out, 1);
        short16(out, 8);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        int32(out, n);
        for (int i = 0; i < n; i++) {
            out.write((i * hz * 2 / 8000) % 2 == 0 ? 0xB0 : 0x50);
        }
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        short16(out, v & 0xFFFF);
        short16(out, v >>> 16);
    }

    /** The update package: a zip holding one text entry. */
    static byte[] zip(String entry, String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry(entry));
                z.write(text.getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
