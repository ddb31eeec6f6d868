package com.obverio.utils;

/**
 * A dish name in the filterable dish list.
 */
public class DishGetSet {

	private String dish_name;

	/**
	 * The no-argument constructor leaves dish_name null until setDish_name is called.
	 */
	public DishGetSet() {
	}

	public DishGetSet(String dish_name) {
		this.dish_name = dish_name;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}
}
