/*
 * Persists sub-chart indicator groups and their formula rows in two tables, subchartgroup and
 * subchartformat, through a shared SubChartStore created once when the class loads. seedDefaults
 * and insertGroup write a group row plus three lists of condition rows keyed "<group>to1" to
 * "<group>to3". The readers scan query cursors to look up names, chart types and parameters by
 * group id, or rebuild Condition lists for a format id. usesInstitutionalData and collectBrokers
 * follow op 35 references into other formats recursively and map ops 50 to 65 to broker data
 * kinds. getGroupName and getGroupCount seed the defaults when the group table is empty; the other
 * readers do not.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubchartStore {

	static SubChartStore db;

	static {
		// Runs once at class load, so the store exists before any static method is used; it needs
		// Quadetec.appContext() to return a context by then.
		if (db == null) {
			db = new SubChartStore(Quadetec.appContext());
		}
	}

	static Map<String, String> cache = null;

	/**
	 * Number of groups seedDefaults writes (ids 0 to 4), and the value getGroupCount reports
	 * whatever rows the table holds.
	 */
	public static int groupCount = 5;
	/**
	 * Scratch row shared by insertGroup calls; each call replaces it with a new instance before
	 * filling it.
	 */
	static ContentValues values = null;

	/**
	 * Names for group 0: index 0 is the group name and indexes 1 to 3 are its three format names,
	 * the layout insertGroup reads from name.
	 */
	public static final String[] groupNames = { "紅買綠賣", "多空力道", "買賣判斷",
			"公式3" };

	/**
	 * Seeded as format "0to1"; insertFormats writes the rows in this array order.
	 */
	public static final ConditionFactory.Condition[] zeroGroupFormat1 = {
			ConditionFactory.createCondition(40, 0, 10, 0, 0, 3),
			ConditionFactory.createCondition(30, 0, 0, 0, 0, 0),
			ConditionFactory.createDefaultCondition("2"),
			ConditionFactory.createCondition(29, 0, 0, 0, 0, 0),
			ConditionFactory.createCondition(38, 0, 10, 0, 0, 3),
			ConditionFactory.createCondition(29, 0, 0, 0, 0, 0),
			ConditionFactory.createCondition(39, 0, 10, 0, 0, 3) };

	/**
	 * Seeded as format "0to2"; group 0's third format gets the single placeholder row.
	 */
	public static final ConditionFactory.Condition[] zeroGroupFormat2 = {
			ConditionFactory.createCondition(15, 0, 0, 0, 0, 0),
			ConditionFactory.createCondition(35, 0, 0, 1, 0, 0),
			ConditionFactory.createCondition(24, 0, 0, 0, 0,
					0),
			ConditionFactory.createDefaultCondition("0"),
			ConditionFactory.createCondition(1, 0, 0, 1, 0, 0),
			ConditionFactory.createCondition(3, 0, 0, 0, 0, 0),
			ConditionFactory.createCondition(1, 0, 0, 2, 0, 0),
			ConditionFactory.createDefaultCondition("-1"),
			ConditionFactory.createCondition(1, 0, 0, 3, 0, 0) };

	/**
	 * Names for group 1, laid out like groupNames.
	 */
	public static final String[] formatNames = { "力度指數", "force", "2日平均", "13日平均" };

	/**
	 * Seeded as format "1to1".
	 */
	public static final ConditionFactory.Condition[] oneGroupFormat1 = {
			ConditionFactory.createCondition(14, 0, 0, 0, 0, 0),
			ConditionFactory.createCondition(40, 0, 0, 0, 0, 0),
			ConditionFactory.createCondition(29, 0, 0, 0, 0, 0),
			ConditionFactory.createCondition(40, 1, 0, 0, 0, 0),
			ConditionFactory.createCondition(1, 0, 0, 0, 0, 0),
			ConditionFactory.createCondition(30, 0, 0, 0, 0,
					0),
			ConditionFactory.createCondition(45, 0, 0, 0, 0,
					0) };
	/**
	 * Seeded as "1to2": a single op 35 condition, the op that usesInstitutionalData and
	 * collectBrokers treat as a reference to another format.
	 */
	public static final ConditionFactory.Condition[] oneGroupFormat2 = { ConditionFactory
			.createCondition(35, 0, 2, 11, 0, 4) };

	/**
	 * Seeded as "1to3": the same op as oneGroupFormat2 with one different argument.
	 */
	public static final ConditionFactory.Condition[] oneGroupFormat3 = { ConditionFactory
			.createCondition(35, 0, 13, 11, 0, 4) };

	/**
	 * Rebuilds the defaults from scratch: both tables are cleared, then the five groups are
	 * inserted inside one transaction. The clears are issued before beginTransaction, so they are
	 * not part of it.
	 */
	public static void seedDefaults() {
		SubChartStore.clearTable("subchartgroup");
		SubChartStore.clearTable("subchartformat");
		db.beginTransaction();

		for (int i = 0; i < groupCount; i++) {
			switch (i) {
			case 0:
				// Group 0 enables only format 2 and gives formats 1 and 2 chart type 1.
				insertGroup(null, i, groupNames, new int[] { 0, 1, 0 },
						new int[] { 1, 1, 0 }, zeroGroupFormat1,
						zeroGroupFormat2, null);
				break;
			case 1:
				// Group 1 enables formats 2 and 3 and keeps chart type 0 for all three.
				insertGroup(null, i, formatNames, new int[] { 0, 1, 1 },
						new int[] { 0, 0, 0 }, oneGroupFormat1, oneGroupFormat2,
						oneGroupFormat3);
				break;
			default:
				// Groups 2 to 4 get a numbered name (i = 2 gives "指標3"), no enabled formats and
				// placeholder rows for all three formats.
				insertGroup(null, i, new String[] { "指標" + (i + 1), "公式1", "公式2",
						"公式3" }, new int[] { 0, 0, 0 }, new int[] { 0, 0, 0 },
						null, null, null);
			}
		}

		db.commitTransaction();
	}

	/**
	 * Writes one subchartgroup row, then the rows of its three formats with ids built from
	 * groupid; groupid 1 gives "1to1", "1to2" and "1to3". name needs at least four entries, and
	 * enable and iconType at least three, or an ArrayIndexOutOfBoundsException is thrown. A
	 * non-null sqdb is written to directly; null routes every insert through the shared store.
	 */
	public static void insertGroup(SQLiteDatabase sqdb, int groupid,
			String[] name, int[] enable, int[] iconType,
			ConditionFactory.Condition[] condition1, ConditionFactory.Condition[] condition2,
			ConditionFactory.Condition[] condition3) {
		// insert groupname
		values = new ContentValues();
		values.put("groupid", groupid); // 群組id
		values.put("subchartgroupname", name[0]);
		values.put("format1", name[1]);
		values.put("format2", name[2]);
		values.put("format3", name[3]);
		values.put("checkformat1", enable[0]);
		values.put("checkformat2", enable[1]);
		values.put("checkformat3", enable[2]);
		values.put("format1charttype", iconType[0]);
		values.put("format2charttype", iconType[1]);
		values.put("format3charttype", iconType[2]);

		if (sqdb != null) {
			sqdb.insert("subchartgroup", null, values);
		} else {
			db.insertRow("subchartgroup", values);
		}

		// insert format1
		insertFormats(sqdb, groupid + "to1", condition1);
		// insert format2
		insertFormats(sqdb, groupid + "to2", condition2);
		// insert format3
		insertFormats(sqdb, groupid + "to3", condition3);
	}

	/**
	 * Writes the rows of one format. A null array still yields exactly one row with every number
	 * 0, so each format id insertGroup writes has at least one row; otherwise it writes one row
	 * per condition, in array order.
	 */
	private static void insertFormats(SQLiteDatabase sqdb, String formatid,
			ConditionFactory.Condition[] condition) {
		if (condition == null) {
			ContentValues values = new ContentValues();
			values.put("formatid", formatid);
			values.put("opid", 0);
			values.put("n", 0);
			values.put("m", 0);
			values.put("v", 0);
			values.put("unit", 0);
			values.put("funcid", 0);
			values.put("content", "");
			if (sqdb != null) {
				sqdb.insert("subchartformat", null, values);
			} else {
				db.insertRow("subchartformat", values);
			}

		} else {
			for (ConditionFactory.Condition c : condition) {
				ContentValues values = new ContentValues();
				values.put("formatid", formatid);
				values.put("opid", c.getOpId());
				values.put("n", c.getParamN());
				values.put("m", c.getParamM());
				values.put("v", c.getParamV());
				values.put("unit", c.getUnit());
				values.put("funcid", c.getFuncId());
				values.put("content", c.getContent());
				if (sqdb != null) {
					sqdb.insert("subchartformat", null, values);
				} else {
					db.insertRow("subchartformat", values);
				}
			}
		}
	}

	/**
	 * Returns the name from the last row whose first column equals groupid, or the empty string if
	 * no row matches.
	 */
	public static String getGroupName(int groupid) {
		Cursor cursor = db.queryGroups();
		// An empty table is seeded and queried again, so a first call on a fresh database still
		// finds the default names.
		if (cursor.getCount() == 0) {
			seedDefaults();
			cursor.close();
			cursor = db.queryGroups();
		}

		String name = "";
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(0) == groupid) {
				name = cursor.getString(1);
			}
			cursor.moveToNext();
		}
		cursor.close();

		return name;
	}

	/**
	 * Seeds an empty table, then returns the fixed groupCount rather than counting rows.
	 */
	public static int getGroupCount() {
		Cursor cursor = db.queryGroups();
		if (cursor.getCount() == 0) {
			seedDefaults();
		}
		cursor.close();

		return groupCount;
	}

	/**
	 * format is tested for the digits 1, 2 and 3 in that order, and the first one it contains
	 * picks the column; "format2" reads column 3. Unlike getGroupName, this does not seed an empty
	 * table, and no match leaves the empty string.
	 */
	public static String getFormatName(int groupid, String format) {
		Cursor cursor = db.queryGroups();
		String name = "";
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(0) == groupid) {
				if (format.contains("1")) {
					name = cursor.getString(2);
				} else if (format.contains("2")) {
					name = cursor.getString(3);
				} else if (format.contains("3")) {
					name = cursor.getString(4);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();

		return name;
	}

	/**
	 * Picks the column the same way as getFormatName, reading columns 5 to 7. A result of -1 means
	 * the group was not found or format contains none of the three digits.
	 */
	public static int getChartType(int groupid, String format) {
		Cursor cursor = db.queryGroups();
		cursor.moveToFirst();
		int type = -1;
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(0) == groupid) {
				if (format.contains("1")) {
					type = cursor.getInt(5);
				} else if (format.contains("2")) {
					type = cursor.getInt(6);
				} else if (format.contains("3")) {
					type = cursor.getInt(7);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		return type;
	}

	// sum of the group's columns 5, 6 and 7
	public static int getTotalChartType(int groupid) {
		// Values 1, 1 and 0 give 2; a missing group gives 0.
		Cursor cursor = db.queryGroups();
		cursor.moveToFirst();
		int type = 0;
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(0) == groupid) {
				type = cursor.getInt(5) + cursor.getInt(6) + cursor.getInt(7);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return type;
	}

	/**
	 * Rebuilds the Condition list for one format id from columns 2 to 8: op id, n, m, v, unit,
	 * function id and content, in cursor order. No rows give an empty list.
	 */
	public static List<ConditionFactory.Condition> loadFormulas(String formatid) {
		List<ConditionFactory.Condition> formula = new ArrayList<ConditionFactory.Condition>();

		Cursor cursor = db.queryFormatsById(formatid);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ConditionFactory.Condition c = new ConditionFactory.Condition();

			c.setOpId(cursor.getInt(2));
			c.setParamN(cursor.getInt(3));
			c.setParamM(cursor.getInt(4));
			c.setParamV(cursor.getInt(5));
			c.setUnit(cursor.getInt(6));
			c.setFuncId(cursor.getInt(7));
			c.setContent(cursor.getString(8));

			formula.add(c);
			cursor.moveToNext();
		}
		cursor.close();

		return formula;

	}

	/**
	 * True if any row of the format, or of a format it references, has an op from 50 to 65, the
	 * range brokersForOp maps to broker data. The scan continues after a hit, so every row is
	 * visited.
	 */
	public static boolean usesInstitutionalData(String format) {
		Cursor cursor = db.queryFormatsById(format);
		cursor.moveToFirst();

		boolean use = false;
		int opid, opre;
		while (!cursor.isAfterLast()) {
			opid = cursor.getInt(2);
			opre = cursor.getInt(5);
			// Column 5 holds v, which op 35 uses as a format reference; v = 12 points at "1to2".
			if (opid >= 50 && opid <= 65) {
				use = true;
			}
			// op 35 refers to another format: "<group>to<format>" encoded as group * 10 + format
			if (opid == 35 && usesInstitutionalData(opre / 10 + "to" + opre % 10)) {
				use = true;
			}
			cursor.moveToNext();
		}
		cursor.close();

		return use;
	}

	/**
	 * Gathers the broker data kinds that the selected formats of a group need, without duplicates
	 * and in first-seen order. Every format row is scanned, and a row counts when its id contains
	 * "<group>to<k>" for a selected k; this is a substring test, not equality. Returns an empty
	 * array, never null.
	 */
	public static BrokerUpdateType[] collectBrokers(int group,
			boolean isFormat1, boolean isFormat2, boolean isFormat3) {
		Cursor cursor = db.queryAllFormats();
		List<BrokerUpdateType> data = new ArrayList<BrokerUpdateType>();
		BrokerUpdateType[] result;

		cursor.moveToFirst();
		int opid, opre;
		while (!cursor.isAfterLast()) {
			if (isFormat1 && cursor.getString(1).contains(group + "to1")) {
				opid = cursor.getInt(2);
				opre = cursor.getInt(5);
				if (opid >= 50 && opid <= 65) {
					BrokerUpdateType[] temp = brokersForOp(opid);
					if (temp != null) {
						for (int i = 0; i < temp.length; i++) {
							if (!data.contains(temp[i])) {
								data.add(temp[i]);
							}
						}
					}
				}

				// An op 35 row pulls in the referenced format. v = 23 becomes group 2 with only
				// the third flag set, so the recursive call gathers just "2to3". A last digit
				// outside 1 to 3 sets no flag, and the call adds nothing.
				if (opid == 35) {
					int newGroup = opre / 10;
					boolean price = false, volume = false, margin = false;
					switch (opre % 10) {
					case 1:
						price = true;
						break;
					case 2:
						volume = true;
						break;
					case 3:
						margin = true;
						break;
					}

					BrokerUpdateType[] temp = collectBrokers(newGroup, price,
							volume, margin);
					if (temp != null) {
						for (int i = 0; i < temp.length; i++) {
							if (!data.contains(temp[i])) {
								data.add(temp[i]);
							}
						}
					}
				}
			}
			// Same handling as the first format, applied to the second.
			if (isFormat2 && cursor.getString(1).contains(group + "to2")) {
				opid = cursor.getInt(2);
				opre = cursor.getInt(5);
				if (opid >= 50 && opid <= 65) {
					BrokerUpdateType[] temp = brokersForOp(opid);
					if (temp != null) {
						for (int i = 0; i < temp.length; i++) {
							if (!data.contains(temp[i])) {
								data.add(temp[i]);
							}
						}
					}
				}

				if (opid == 35) {
					int newGroup = opre / 10;
					boolean price = false, volume = false, margin = false;
					switch (opre % 10) {
					case 1:
						price = true;
						break;
					case 2:
						volume = true;
						break;
					case 3:
						margin = true;
						break;
					}

					BrokerUpdateType[] temp = collectBrokers(newGroup, price,
							volume, margin);
					if (temp != null) {
						for (int i = 0; i < temp.length; i++) {
							if (!data.contains(temp[i])) {
								data.add(temp[i]);
							}
						}
					}
				}
			}
			// Same handling again, for the third format.
			if (isFormat3 && cursor.getString(1).contains(group + "to3")) {
				opid = cursor.getInt(2);
				opre = cursor.getInt(5);
				if (opid >= 50 && opid <= 65) {
					BrokerUpdateType[] temp = brokersForOp(opid);
					if (temp != null) {
						for (int i = 0; i < temp.length; i++) {
							if (!data.contains(temp[i])) {
								data.add(temp[i]);
							}
						}
					}
				}

				if (opid == 35) {
					int newGroup = opre / 10;
					boolean price = false, volume = false, margin = false;
					switch (opre % 10) {
					case 1:
						price = true;
						break;
					case 2:
						volume = true;
						break;
					case 3:
						margin = true;
						break;
					}

					BrokerUpdateType[] temp = collectBrokers(newGroup, price,
							volume, margin);
					if (temp != null) {
						for (int i = 0; i < temp.length; i++) {
							if (!data.contains(temp[i])) {
								data.add(temp[i]);
							}
						}
					}
				}
			}
			cursor.moveToNext();
		}

		// Copies the list into an array of exactly its size.
		result = new BrokerUpdateType[data.size()];
		for (int i = 0; i < data.size(); i++) {
			result[i] = data.get(i);
		}
		cursor.close();

		return result;
	}

	/**
	 * Maps an op to the broker data it needs. Ops 50 to 57 all give margin trading, 58 and 62 both
	 * give INSTITUTE_FOREIGN, and each other op from 59 to 65 has its own kind. Any op outside 50
	 * to 65 gives null, which callers skip. Each call returns a new one-element array.
	 */
	public static BrokerUpdateType[] brokersForOp(int op) {
		BrokerUpdateType[] types;
		switch (op) {
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			types = new BrokerUpdateType[] { BrokerUpdateType.MARGIN_TRADEING };
			return types;
		case 58:
			types = new BrokerUpdateType[] { BrokerUpdateType.INSTITUTE_FOREIGN };
			return types;
		case 59:
			types = new BrokerUpdateType[] { BrokerUpdateType.TRADE_FOREIGN };
			return types;
		case 60:
			types = new BrokerUpdateType[] { BrokerUpdateType.TRADE_BROKER };
			return types;
		case 61:
			types = new BrokerUpdateType[] { BrokerUpdateType.TRADE_FUND };
			return types;
		case 62:
			types = new BrokerUpdateType[] { BrokerUpdateType.INSTITUTE_FOREIGN };
			return types;
		case 63:
			types = new BrokerUpdateType[] { BrokerUpdateType.INSTITUTE_BROKER };
			return types;
		case 64:
			types = new BrokerUpdateType[] { BrokerUpdateType.INSTITUTE_FUND };
			return types;
		case 65:
			types = new BrokerUpdateType[] { BrokerUpdateType.BOARD_HOLDING };
			return types;
		default:
			return null;
		}
	}

	/**
	 * Returns column 8, 9 or 10 of the group's row for param 1, 2 or 3; any other param, or an
	 * unknown group, gives 0.
	 */
	public static int getOpParam(int groupid, int param) {
		Cursor cursor = db.queryGroups();
		cursor.moveToFirst();
		int p = 0;
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(0) == groupid) {
				if (param == 1) {
					p = cursor.getInt(8);
				} else if (param == 2) {
					p = cursor.getInt(9);
				} else if (param == 3) {
					p = cursor.getInt(10);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();

		return p;
	}

}
