/*
 * Loads the bundled menu_option_normal.json asset, reads all of it into memory and parses it with
 * fastjson into a list of MenuOption objects. It returns null if opening or reading fails.
 */
package com.brisanor.xygc.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.brisanor.xygc.model.MenuOption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class JsonUtil {
	public static List<MenuOption> loadMenuOptions(Context context) {
		List<MenuOption> menuOptions = null;
		InputStream in = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 2 MB buffer; the loop appends whatever each read returns, so a file larger than the
		// buffer is still read in full.
		byte[] buffer = new byte[1024 * 1024 * 2];
		int len;
		try {
			in = context.getAssets().open("menu_option_normal.json");
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			String resultStr = new String(out.toByteArray(), "utf-8");
			menuOptions = JSON.parseArray(resultStr,
					MenuOption.class);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure; in stays null when open throws, hence the null
			// check before closing it.
			try {
				out.close();
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return menuOptions;
	}
}
