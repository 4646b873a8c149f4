/*
 * Maps specific parts of the interface, such as dialogs, headers, lists, buttons, the footer and
 * the home page, to a TextSize level, so changing one constant resizes every place that reads it.
 * It also records how many characters the phone can show at each size, falling from 29 at XXS to
 * 11 at XXL.
 */
package com.welvizo.angelcare.definition;

/**
 * @功能描述 常量设置
 */
public class GlobalTextSize {

	/*************************** 功能预留： ******************************/
	/**
	 * 当前APP上几个比较特殊的地方加以定义。据此文件确定具体数值
	 */
	// 对话框标题。
	public static final TextSize DIALOG_TITLE = TextSize.L;
	// 对话框内容。
	public static final TextSize DIALOG_CONTENT = TextSize.L;
	// 对话框按钮。
	public static final TextSize DIALOG_BUTTON = TextSize.L;
	// 页面头标题。
	public static final TextSize HEADER_TITLE = TextSize.L;
	// 页面头按钮。
	public static final TextSize HEADER_BUTTON = TextSize.L;
	// 输入框字体大小
	public static final TextSize INPUT_FIELD = TextSize.L;
	// 默认
	public static final TextSize TEXT = TextSize.L;
	// 列表项显示字体大小
	public static final TextSize TEXT_LIST_ITEM = TextSize.M;
	// 列表项显示字体大小
	public static final TextSize TEXT_LIST_ITEM2 = TextSize.XXS;
	// 列表项副文本字体大小
	public static final TextSize TEXT_LIST_ITEM_SUB = TextSize.S;
	// 标题
	public static final TextSize TITLE = TextSize.XL;
	// 按钮
	public static final TextSize BUTTON = TextSize.L;
	// 登录页CheckBox文本的字体大小
	public static final TextSize LOGIN_CHECKBOX = TextSize.M;
	// 提醒文字的字体大小。
	public static final TextSize REMIND_TEXT_XXL = TextSize.XXL;
	// 提醒文字的字体大小。
	public static final TextSize REMIND_TEXT_XL = TextSize.XL;
	// 首页上按钮的字体大小。
	public static final TextSize HOME_PAGE_BUTTON9 = TextSize.S;
	/**
	 * Uses M, one step larger than the S given to HOME_PAGE_BUTTON9.
	 */
	public static final TextSize HOME_PAGE_RUNNER = TextSize.M;
	// 底部导航text的字体大小
	public static final TextSize TEXT_FOOTER = TextSize.L;

	// end

	/*************************** 数值常量定义： ******************************/
	//手机上能够显示的各个字体大小对应的字的数量
    public static final int wordsNumXXL=  11;
    /**
     * Each step up in size removes about three characters, and MS sits between M and S at 22.
     */
    public static final int wordsNumXL= 14;
    public static final int wordsNumL= 17;
    public static final int wordsNumM= 20;
    public static final int wordsNumMS= 22;
    public static final int wordsNumS= 23;
    public static final int wordsNumXS= 26;
    public static final int wordsNumXXS= 29;

    
}
