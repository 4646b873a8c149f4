/*
 * Lists font size levels in ascending order, from XXS to XXL.
 */
package com.welvizo.angelcare.definition;

// 字体大小等级
public enum TextSize {
	XXS, XS, S, M, L, XL, XXL;
}
