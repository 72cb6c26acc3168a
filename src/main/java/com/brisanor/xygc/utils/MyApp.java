package com.brisanor.xygc.utils;

import com.brisanor.xygc.entities.User;

/**
 * The logged-in user as the entities classes see it, and the client of the table API.
 */
public class MyApp {
	public static User user;
	public static TableClient resource = new TableClient(Constant.BASE_URL);
}
