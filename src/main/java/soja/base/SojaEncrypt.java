/*
 * Named cipher that takes a key and encrypts or decrypts strings.
 */
package soja.base;

/**
 * 加密算法
 */
public interface SojaEncrypt {
	String getName();

	void setKey(String key);

	String encrypt(String text) throws Exception;

	String decrypt(String text) throws Exception;
}
