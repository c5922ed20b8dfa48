package com.lansavo.keepfit.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 把列表序列化到文件里做缓存
 */
public class BufferStore<T> {

	private String path;

	public BufferStore(String path) {
		this.path = path;
	}

	// 文件不存在或为空时返回 null
	@SuppressWarnings("unchecked")
	public List<T> read() {
		File file = new File(path);
		if (!file.exists() || file.length() == 0) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return (List<T>) in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	// 最多存 max 条
	public void write(List<T> list, int max) {
		ArrayList<T> items = new ArrayList<T>();
		for (int i = 0; i < list.size() && i < max; i++) {
			items.add(list.get(i));
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(items);
		} catch (IOException e) {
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
	}
}
