/*
 * Caps an input field at mMax. An edit is rejected outright when the length measured by
 * StringUtil.getLength would exceed mMax; otherwise the inserted text is trimmed by char count
 * without splitting a surrogate pair.
 */
package com.netease.pangu.tysite.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 该类用于截断输入框汉字的输入长度。
 */
public class MyLengthFilter implements InputFilter {
	private int mMax;

	public MyLengthFilter(int max) {
		mMax = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence outCs = null;
		CharSequence delCs = dest.subSequence(dstart, dend);
		CharSequence insCs = source.subSequence(start, end);
		// Returning "" discards the whole insertion, while the null below keeps the source
		// unchanged.
		if (mMax - StringUtil.getLength(dest) - (StringUtil.getLength(insCs) - StringUtil.getLength(delCs)) < 0) {
			outCs = "";
		} else {
			// For example, with mMax 10, dest 8 chars, nothing replaced and 5 chars inserted, keep
			// = 10 − 8 = 2, so only the first 2 chars are inserted.
			int keep = mMax - (dest.length() - (dend - dstart));

			if (keep < 0) {
				outCs = "";
			} else if (keep >= end - start) {
				outCs = null; // keep original
			} else {
				keep += start;
				// If the cut lands right after a high surrogate it moves back one char, so half a
				// pair is never inserted.
				if (Character.isHighSurrogate(source.charAt(keep - 1))) {
					--keep;
					if (keep == start) {
						outCs = "";
					} else {
						outCs = source.subSequence(start, keep);
					}
				} else {
					outCs = source.subSequence(start, keep);
				}
			}
		}
		return outCs;
	}
}
