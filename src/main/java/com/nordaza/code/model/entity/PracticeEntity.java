/*
 * Serializable record of a user id and practice counters; count starts at -1 and the other numbers
 * start at 0.
 */
package com.nordaza.code.model.entity;

import java.io.Serializable;

public class PracticeEntity implements Serializable {
	public String userid = "";//用户ID
	public int sumCount = 0;
	public int id = 0;
	public int childId = 0;
	public int count = -1;
}
