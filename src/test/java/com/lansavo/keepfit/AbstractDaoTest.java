/*
 * Exercises AbstractDao's generic add, read, update and delete through a small note table on the
 * app's DBHelper, under HostRunner. NoteDao supplies the table name, key column, select statement,
 * the cursor mapping and the two SQL writes; AbstractDao does the rest. The single test is one
 * sequence in which each check depends on the rows earlier steps left. It pins these contracts:
 * getAll gives null on no rows, keys are trimmed, column and value arrays must pair up, and
 * column-based deletes match every column.
 */
package com.lansavo.keepfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansavo.keepfit.dao.AbstractDao;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.util.DBHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** AbstractDao's operations through a DAO the test hands in, on the app's DBHelper. */
@RunWith(HostRunner.class)
public class AbstractDaoTest {

	/** A note: key, title, shop. */
	static class Note {
		String id, title, shop;

		Note(String id, String title, String shop) {
			this.id = id;
			this.title = title;
			this.shop = shop;
		}
	}

	/** A DAO as the app would write one: it brings its own table. */
	static class NoteDao extends AbstractDao<Note> {
		/**
		 * Creates the table before any DAO call and closes that connection afterwards; "if not
		 * exists" lets a second NoteDao on the same database reuse the table.
		 */
		NoteDao(DBHelper helper) {
			super(helper);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("create table if not exists note (id text primary key, title text, shop text)");
			db.close();
		}

		/**
		 * Reads by column index, so it relies on getSelectStatement listing id, title and shop in
		 * that order.
		 */
		protected Note getInstanceFromCursor(Cursor c) {
			return new Note(c.getString(0), c.getString(1), c.getString(2));
		}

		protected String getPrimaryKey() {
			return "id";
		}

		protected String getTableName() {
			return "note";
		}

		protected String getSelectStatement() {
			return "select id, title, shop from note";
		}

		/**
		 * Returns true unconditionally; a failed insert, such as a duplicate id, surfaces as an
		 * exception from execSQL, not as false.
		 */
		public boolean add(Note o, SQLiteDatabase db) {
			db.execSQL("insert into note (id, title, shop) values (?, ?, ?)", new Object[] { o.id, o.title, o.shop });
			return true;
		}

		public boolean update(Note o, SQLiteDatabase db) {
			db.execSQL("update note set title = ?, shop = ? where id = ?", new Object[] { o.title, o.shop, o.id });
			return true;
		}
	}

	@Test
	public void addGetUpdateDelete() {
		NoteDao dao = new NoteDao(new DBHelper(RuntimeEnvironment.getApplication()));
		assertNull("no rows: getAll gives null, not an empty list", dao.getAll());

		assertTrue(dao.add(new Note("1", "小笼包", "城隍庙")));
		assertTrue(dao.add(new Note("2", "生煎包", "城隍庙")));
		assertTrue(dao.add(new Note("3", "酸辣粉", "面馆")));
		assertTrue(dao.add(new Note("4", "酸辣粉", "城隍庙")));
		assertEquals(4, dao.getAll().size());
		assertEquals("the key is trimmed", "生煎包", dao.getByKey(" 2 ").title);
		assertNull(dao.getByKey("9"));

		assertTrue(dao.update(new Note("2", "蟹粉生煎", "城隍庙")));
		assertEquals("蟹粉生煎", dao.getByKey("2").title);
		assertEquals("小笼包", dao.getByKey("1").title);

		assertTrue(dao.delete("1"));
		assertNull(dao.getByKey("1"));
		// Two columns but one value: delete returns false and removes nothing, which the count of
		// 3 confirms (four added, one deleted by key).
		assertFalse("columns and values must pair up",
				dao.delete(new String[] { "title", "shop" }, new String[] { "酸辣粉" }, null));
		assertEquals(3, dao.getAll().size());
		// Only rows where title and shop both match go, so note 3 is deleted and note 4, same
		// title but another shop, stays; two notes remain.
		assertTrue(dao.delete(new String[] { "title", "shop" }, new String[] { "酸辣粉", "面馆" }, null));
		assertNull(dao.getByKey("3"));
		assertEquals("every column must match", "城隍庙", dao.getByKey("4").shop);

		// no where clause: every row
		assertTrue(dao.update(new String[] { "shop" }, new String[] { "豫园" }, null));
		List<Note> left = dao.getAll();
		assertEquals(2, left.size());
		for (Note n : left) {
			assertEquals("豫园", n.shop);
		}
	}
}
