package cn.tormedex.sdk;

/**
 * The host app's callback for the book store opened through the SDK.
 */
public interface AkBookStoreListener {
}
