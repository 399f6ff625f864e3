// Stand-in for the droid-fu library's ImageCache: bytes by key in memory and, once enabled, on disk; entries expire.
package com.github.droidfu.cachefu;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

	private final Map<String, Entry> memory;
	private final long expirationMillis;
	private File diskDir;

	private static class Entry extends SoftReference<byte[]> {
		final long time;

		Entry(byte[] data, long time) {
			super(data);
			this.time = time;
		}
	}

	public ImageCache(int initialCapacity, long expirationInMinutes, int maxConcurrentThreads) {
		memory = new ConcurrentHashMap<String, Entry>(initialCapacity, 0.75f, maxConcurrentThreads);
		expirationMillis = expirationInMinutes * 60 * 1000;
	}

	// storageDevice 1 is the external storage, anything else (or no external storage) the internal one
	public synchronized void enableDiskCache(Context context, int storageDevice) {
		File root = storageDevice == 1 ? context.getExternalCacheDir() : null;
		File dir = new File(root != null ? root : context.getCacheDir(), "droidfu");
		if (dir.isDirectory() || dir.mkdirs()) {
			diskDir = dir;
		}
	}

	public boolean containsKey(Object key) {
		return getImageData((String) key) != null;
	}

	public byte[] getImageData(String key) {
		long now = System.currentTimeMillis();
		Entry entry = memory.get(key);
		byte[] data = entry != null && now - entry.time < expirationMillis ? entry.get() : null;
		if (data != null) {
			return data;
		}
		memory.remove(key);
		File file = file(key);
		if (file == null || !file.isFile()) {
			return null;
		}
		if (now - file.lastModified() >= expirationMillis) {
			file.delete();
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				data = new byte[(int) file.length()];
				in.readFully(data);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		memory.put(key, new Entry(data, file.lastModified()));
		return data;
	}

	public void put(String key, byte[] data) {
		memory.put(key, new Entry(data, System.currentTimeMillis()));
		File file = file(key);
		if (file != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				file.delete();
			}
		}
	}

	private File file(String key) {
		return diskDir == null ? null : new File(diskDir, UUID.nameUUIDFromBytes(key.getBytes()).toString());
	}
}
