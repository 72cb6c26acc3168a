/*
 * The constructor fills in fields inherited from TraditionalOperaActivity: the category name, two
 * preference keys and the hint message, so that page's behaviour is reused.
 */
package com.brisanor.xygc.activities;

/**
 * 
 * @ClassName： ChineseMedicineActivity
 * @Description: 交流单元，与国剧单元同一页面，只换分类、提示偏好和广播消息
 */

public class ChineseMedicineActivity extends TraditionalOperaActivity {

	public ChineseMedicineActivity() {
		categoryName = "交流";
		datePref = "yiyaodate";
		hintPref = "yiyaohint";
		hintMessage = "3";
	}
}
