package com.fenvilor.androidparent

/**
 * "abc" gives 'abc', with ' and \ escaped by a backslash; null and the text "null" both give bare null.
 */
fun quoteJsString(str: String?): String {
	return if (str != null && str != "null") "'${str.replace("\\", "\\\\").replace("'", "\\'")}'" else "null"
}
