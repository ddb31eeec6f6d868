package com.zalnevan;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer for @mentions: a token is the name typed after an '@', up to the cursor, and it ends
 * at the next space. Text that is not after an '@' (or is after a space) gives no token, so no
 * suggestions are looked up for it. A completion replaces only the name, so the '@' already
 * typed is kept and a leading '@' of the completion text is dropped; it ends with a space.
 */
public class AtTheRateTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	@Override
	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;
		// E.g. "hi @jo" with the cursor at the end gives start 4, just after the '@'.
		while (i > 0 && text.charAt(i - 1) != '@') {
			if (text.charAt(i - 1) == ' ') {
				return cursor;
			}
			i--;
		}
		// i reaches 0 only with no '@' before the cursor; start equal to cursor means no token.
		return i > 0 ? i : cursor;
	}

	@Override
	public int findTokenEnd(CharSequence text, int cursor) {
		int i = cursor;
		int len = text.length();
		while (i < len) {
			// Only a space ends the token; punctuation stays part of it.
			if (text.charAt(i) == ' ') {
				return i;
			}
			i++;
		}
		return len;
	}

	@Override
	public CharSequence terminateToken(CharSequence text) {
		if (text.length() > 0 && text.charAt(0) == '@') {
			text = text.subSequence(1, text.length());
		}
		if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
			return text;
		}
		if (text instanceof Spanned) {
			// The spans are copied so a styled completion keeps its style after the space.
			SpannableString sp = new SpannableString(text + " ");
			TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
			return sp;
		}
		return text + " ";
	}
}
