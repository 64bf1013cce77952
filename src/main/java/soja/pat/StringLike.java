/*
 * Declares read access to a string-like value: characters, length, substrings, character search
 * and a buffer factory.
 */
package soja.pat;

public interface StringLike {
	public char charAt(int pui_Index);

	public String toString();

	public int length();

	public String substring(int pi_StartPos, int pi_EndPos);

	public Object unwrap();

	public BasicStringBufferLike newStringBufferLike();

	public int indexOf(char pch_Char);
}
