package soja.pat;

/**
 * 可追加的文本缓冲
 */
public interface BasicStringBufferLike {
}
