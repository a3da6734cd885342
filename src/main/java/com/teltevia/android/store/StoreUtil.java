/*
 * Builds view column names: col("table_chat", "uid") gives "table_chat_uid".
 */
package com.teltevia.android.store;

public class StoreUtil {

	public static String col(String alias, String col ){
		return alias+"_"+col;
	}
}
