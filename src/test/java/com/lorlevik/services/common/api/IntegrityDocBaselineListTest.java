/*
 * Builds a Labels field by hand with SimpleResponseFactory, with no server, and checks that
 * IntegrityDocBaselineList leaves out the ":head" label and orders the rest by AsOf, oldest first,
 * keeping each label's date and comment.
 */
package com.lorlevik.services.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mks.api.response.Field;
import com.mks.api.response.impl.SimpleResponseFactory;
import com.mks.api.response.modifiable.ModifiableField;
import com.mks.api.response.modifiable.ModifiableItem;
import com.mks.api.response.modifiable.ModifiableItemList;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class IntegrityDocBaselineListTest {

	static final SimpleResponseFactory factory = SimpleResponseFactory.getResponseFactory();

	/**
	 * Sets the data type with the value, so the field reads as a string, a date or an item list.
	 */
	static ModifiableField field(String name, String dataType, Object value) {
		ModifiableField field = factory.createField(name);
		field.setDataType(dataType);
		field.setValue(value);
		return field;
	}

	/**
	 * An im.Baseline item with Label, AsOf as a Date of the given milliseconds, and Comment as
	 * "Baseline " followed by the label.
	 */
	static ModifiableItem baseline(String label, long asOf) {
		ModifiableItem item = factory.createItem(label, null, "im.Baseline");
		item.add(field("Label", Field.STRING_TYPE, label));
		item.add(field("AsOf", Field.DATE_TYPE, new Date(asOf)));
		item.add(field("Comment", Field.STRING_TYPE, "Baseline " + label));
		return item;
	}

	@Test
	void leavesOutHeadAndSortsOldestFirst() {
		ModifiableItemList labels = factory.createItemList();
		// Added out of order with ":head" the newest, so one check covers both sorting and
		// dropping: Draft (1000) then Review (2000) remain.
		labels.add(baseline("Review", 2000));
		labels.add(baseline(":head", 3000));
		labels.add(baseline("Draft", 1000));
		IntegrityDocBaselineList list = new IntegrityDocBaselineList(field("Labels", Field.ITEM_LIST_TYPE, labels));
		assertEquals(List.of("Draft", "Review"), list.stream().map(IntegrityDocBaseline::getLabel).toList());
		// Date equality compares milliseconds, so this checks AsOf was carried over exactly.
		assertEquals(new Date(1000), list.get(0).getAsOf());
		assertEquals("Baseline Draft", list.get(0).getComment());
	}
}
