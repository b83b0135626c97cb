/*
 * Mutable bean holding a user's profile fields and token; every field starts null and is filled by
 * its own setter. Only email, password and token can be read back through this class, while the
 * other four are write-only here. With a fixed serialVersionUID, it can be stored or passed whole
 * through Java serialization.
 */
package com.renbetia.cherripik.wrapper;

import java.io.Serializable;

/**
 * The registered user, kept in the preferences. name holds the device id, token the one
 * registerUser returned.
 */
public class UserWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String userName;
	private String birthday;
	private String age;
	private String email;
	private String password;
	private String token;

	public UserWrapper() {
		super();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
