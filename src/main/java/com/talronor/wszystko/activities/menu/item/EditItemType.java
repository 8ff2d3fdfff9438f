/*
 * Kind of a MenuEditItem; it decides the item's input setup, its entry method and its validation
 * rule.
 */
package com.talronor.wszystko.activities.menu.item;

public enum EditItemType {
	Password,
	Email,
	Text,
	Name,
	Gender,
	BirthDate
}
