/*
 * Looks up a message in the messages bundle for the default locale. It returns the key itself when
 * the bundle or the key is missing.
 */
package app.spider;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * messages.properties 中的提示信息
 */
public class MessageBundle {

	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle("messages").getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
