/*
 * Supplies two InputFilter instances for text fields. The first strips every character that is not
 * an ASCII letter or digit. The second strips a set of special symbols. Each returns null to
 * accept the typed text unchanged, or returns a copy with the offending characters removed.
 */
package com.brisanor.xygc.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class FilterUtil {
	public static InputFilter pwdFileter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String stringChar = source.toString();
			// Tests the whole source rather than only start..end; e.g. typing "a#1" returns "a1",
			// and a fully valid input returns null.
			if (!stringChar.matches("^[0-9a-zA-Z]*$")) {
				Editable ea = Editable.Factory.getInstance().newEditable(source);
				// Walks backward so that deleting a character does not shift the indexes that are
				// still to be visited.
				for (int i = ea.length() - 1; i >= 0; i--) {
					char cc = ea.charAt(i);
					String tempStingChar = String.valueOf(cc);
					if (!tempStingChar.matches("^[0-9a-zA-Z]*$")) {
						ea.delete(i, i + 1);
					}
				}
				return ea;
			}
			return null;
		}
	};
	public static InputFilter inputFilter = new InputFilter() {
		// The detection set lacks full-width parentheses, so typing（ or ）alone passes through;
		// they are deleted only when another listed symbol is in the same input, e.g. "（a#"
		// becomes "a".
		String reg = "[`~#$^&*|{}''\\[\\]<>/~！#￥……&*|{}【】‘”“’]";
		// 删除时还包括全角括号
		String deleteReg = "[`~#$^&*|{}''\\[\\]<>/~！#￥……&*（）|{}【】‘”“’]";

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String stringChar = source.toString();
			if (Pattern.compile(reg).matcher(stringChar).find()) { // 含有配置的特殊字符
				Editable ea = Editable.Factory.getInstance().newEditable(source);
				for (int i = ea.length() - 1; i >= 0; i--) {
					char cc = ea.charAt(i);
					String tempStingChar = String.valueOf(cc);
					if (tempStingChar.matches(deleteReg)) {
						ea.delete(i, i + 1);
					}
				}
				return ea;
			}
			return null;
		}
	};
}
