package com.fenvilor.androidparent

/**
 * "abc" gives 'abc'; null and the text "null" both give bare null.
 */
fun quoteJsString(str: String?): String {
	return if (str != null && str != "null") "'$str'" else "null"
}
