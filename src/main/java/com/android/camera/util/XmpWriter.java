/*
 * Rewrites a saved JPEG so that it carries the given XMP metadata. It serialises the metadata
 * compactly and reads the whole file. It then copies the start-of-image marker and the leading
 * APPn segments except an existing XMP one, adds one new APP1 XMP segment, copies the rest, and
 * writes the result back over the same path. File errors are logged, while serialisation errors
 * reach the caller.
 */
package com.android.camera.util;

import android.util.Log;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.options.SerializeOptions;
import com.android.camera.ImageSaver;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class XmpWriter {
	private static final String TAG = "XmpWriter";
	/**
	 * The XMP namespace identifier with its terminating zero byte, which begins the payload of an
	 * XMP APP1 segment.
	 */
	private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";

	/**
	 * Writes meta as the XMP packet (an APP1 segment after the other APPn segments, replacing an
	 * earlier packet) of the saved picture title.jpg in the gallery folder.
	 */
	public static void writeXmp(String title, XMPMeta meta) throws XMPException {
		byte[] packet = XMPMetaFactory.serializeToBuffer(meta,
				new SerializeOptions().setUseCompactFormat(true).setOmitPacketWrapper(true));
		String path = ImageSaver.getDirectory() + "/" + title + ".jpg";
		Charset latin1 = Charset.forName("ISO-8859-1");
		byte[] header = XMP_HEADER.getBytes(latin1);
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			byte[] jpeg = new byte[(int) file.length()];
			file.readFully(jpeg);
			file.close();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(jpeg, 0, 2);
			int pos = 2;
			// A segment starts with 0xFF and a marker from 0xE0 to 0xEF, and four bytes are needed
			// to read the marker and its length.
			while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xff && (jpeg[pos + 1] & 0xf0) == 0xe0) {
				// The big-endian length counts its own two bytes but not the marker, so the
				// segment ends 2 + length bytes after pos; a length of 16 at pos 2 ends at 20.
				int end = pos + 2 + (((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff));
				if (end > jpeg.length) {
					break;
				}
				// Compares at most as many bytes as the header holds, and never more than the
				// payload, so a short segment cannot be read past its end.
				int n = Math.min(header.length, Math.max(0, end - pos - 4));
				if (!new String(jpeg, pos + 4, n, latin1).equals(XMP_HEADER)) {
					out.write(jpeg, pos, end - pos);
				}
				pos = end;
			}
			// The length covers the two length bytes plus the header and the packet, and it is
			// written high byte first.
			int length = 2 + header.length + packet.length;
			out.write(0xff);
			out.write(0xe1);
			out.write(length >> 8);
			out.write(length & 0xff);
			out.write(header);
			out.write(packet);
			out.write(jpeg, pos, jpeg.length - pos);

			FileOutputStream stream = new FileOutputStream(path);
			stream.write(out.toByteArray());
			stream.close();
		} catch (IOException e) {
			Log.e(TAG, "Cannot write XMP to " + path, e);
		}
	}
}
