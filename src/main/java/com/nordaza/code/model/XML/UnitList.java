/*
 * Pairs a list of UnitXML entries with a UnitModel. Both fields start as new, empty objects, so
 * the getters return null only after a setter is passed null.
 */
package com.nordaza.code.model.XML;

import com.nordaza.code.model.BookDB.UnitModel;

import java.util.ArrayList;
import java.util.List;

public class UnitList {
	public List<UnitXML>unitXMLs=new ArrayList<>();

	public UnitModel unitModel = new UnitModel();

	public List<UnitXML> getUnitXMLs() {
		return unitXMLs;
	}

	public void setUnitXMLs(List<UnitXML> unitXMLs) {
		this.unitXMLs = unitXMLs;
	}

	public UnitModel getUnitModel() {
		return unitModel;
	}

	public void setUnitModel(UnitModel unitModel) {
		this.unitModel = unitModel;
	}

}
