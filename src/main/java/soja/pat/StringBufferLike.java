package soja.pat;

/**
 * 替换时使用的文本缓冲
 */
public class StringBufferLike implements BasicStringBufferLike {
}
