/*
 * Stand-in for the maker's ETV encoder, which signs a CSP's registration with a token that can't
 * be had here. It makes no token: the ETV it gives is empty, and no key is made for it.
 */
package com.zalvidor.emdk.mxframework.etvencodingapp;

public class MotoSecurityManager {

	public String getETV(String privateKey) {
		return "";
	}
}
