/*
 * Base class for SQLite table access in which subclasses supply the table name, primary key,
 * default select statement, row-to-object mapping and the db-taking add and update. Each
 * single-argument public method opens a database from dbHelper, does the work or delegates to the
 * matching db-taking overload, then closes it. The delete overloads that take a db open one only
 * when given null and close only what they opened, so a caller can run several steps on one
 * connection. Errors are caught and printed, and failure surfaces as false or null, never as an
 * exception.
 */
package com.lansavo.keepfit.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lansavo.keepfit.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表操作的抽象类，用于定义数据表操作接口
 * 
 * 
 * 
 * @param <T>
 *            泛型类
 */
public abstract class AbstractDao<T> {

	/**
	 * 从数据表记录中创建对象实例
	 * 
	 * 
	 * @param cur
	 *            游标对象，用于读取数据表
	 * @return 创建的对象实例
	 */
	protected abstract T getInstanceFromCursor(Cursor cur);

	/**
	 * 返回主键列名称，用于指定Where条件
	 * 
	 * @return 主键列名称
	 */
	protected abstract String getPrimaryKey();

	/**
	 * 返回表名称
	 * 
	 * @return 表名称
	 */
	protected abstract String getTableName();

	/**
	 * 返回默认查询语句
	 * 
	 * @return 默认查询语句
	 */
	protected abstract String getSelectStatement();

	/**
	 * 本地数据库对象
	 */
	protected DBHelper dbHelper;

	/**
	 * 构造方法
	 * 
	 * @param dbHelper
	 *            本地数据库对象
	 */
	public AbstractDao(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * 添加，对外开放的接口
	 * 
	 * @param o
	 *            对象实例
	 * @return 是否成功
	 */
	public boolean add(T o) {
		boolean bSuccess = false;
		// Returns false at once for a null object or missing helper; no database is opened.
		if (o == null || this.dbHelper == null) {
			return bSuccess;
		}

		// This method closes the database after add(o, db) returns, so the subclass must finish
		// all work on it before returning.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db != null) {
			bSuccess = add(o, db);
			try {
				if (db != null) {
					db.close();
					db = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * 添加，用SQLiteDatabase数据库对象
	 * 
	 * @param o
	 *            对象实例
	 * @param db
	 *            数据库对象
	 * @return 是否成功
	 */
	public abstract boolean add(T o, SQLiteDatabase db);

	/**
	 * 删除
	 * 
	 * @param id
	 *            主键
	 * @return 是否成功
	 */
	public boolean delete(String id) {
		boolean bSuccess = false;
		// An empty id is rejected here before any database is opened.
		if (this.dbHelper == null || TextUtils.isEmpty(id)) {
			return bSuccess;
		}

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db != null) {
			bSuccess = delete(id, db);
			try {
				if (db != null) {
					db.close();
					db = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * 删除
	 * 
	 * @param id
	 *            主键
	 * @param db
	 *            数据库对象
	 * @return 是否成功
	 */
	public boolean delete(String id, SQLiteDatabase db) {
		boolean bSuccess = false;
		// Proceeds with a caller-supplied db even when dbHelper is null; only when both are null
		// is nothing done.
		if (this.dbHelper != null || db != null) {
			// Marks whether this method opened db itself, and so whether finally must close it.
			boolean bIsNewDb = false;
			if (db == null) {
				db = this.dbHelper.getWritableDatabase();
				bIsNewDb = true;
			}

			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(getTableName())
					&& !TextUtils.isEmpty(getPrimaryKey())) {

				// 删除指定ID记录
				StringBuilder sbDeleteStatement = new StringBuilder();
				// For table "food" and key "id" this builds "delete from food where id=? " with id
				// bound to the placeholder.
				sbDeleteStatement.append("delete from ");
				sbDeleteStatement.append(getTableName());
				sbDeleteStatement.append(" ");
				sbDeleteStatement.append("where ");
				sbDeleteStatement.append(getPrimaryKey());
				sbDeleteStatement.append("=? ");
				String[] sAary = { id };
				try {
					db.execSQL(sbDeleteStatement.toString(), sAary);
					bSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null && bIsNewDb) {
						try {
							db.close();
							db = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return bSuccess;
	}

	/**
	 * 删除
	 * 
	 * @param sColumns
	 *            列名称
	 * @param sAary
	 *            数据值
	 * @param db
	 *            数据库对象
	 * @return 是否成功
	 */
	public boolean delete(String[] sColumns, String[] sAary, SQLiteDatabase db) {
		boolean bSuccess = false;
		// Unlike delete(id, db), this overload requires dbHelper even when a db is passed.
		if (this.dbHelper != null) {
			boolean bIsNewDb = false;
			if (db == null) {
				db = this.dbHelper.getWritableDatabase();
				bIsNewDb = true;
			}

			if (db != null && sColumns != null && sAary != null
					&& sColumns.length > 0 && sAary.length > 0
					&& sColumns.length == sAary.length
					&& !TextUtils.isEmpty(getTableName())) {

				// 删除各列都匹配的记录
				StringBuilder sbDeleteStatement = new StringBuilder();
				sbDeleteStatement.append("delete from ");
				sbDeleteStatement.append(getTableName());
				sbDeleteStatement.append(" ");
				sbDeleteStatement.append("where ");
				// Every column but the last is followed by " and ": columns {"a", "b"} give "where
				// a =? and b =? ", bound to sAary in the same order.
				for (int i = 0; i < sColumns.length - 1; i++) {
					sbDeleteStatement.append(sColumns[i]);
					sbDeleteStatement.append(" =? and ");
				}
				sbDeleteStatement.append(sColumns[sColumns.length - 1]);
				sbDeleteStatement.append(" =? ");
				try {
					db.execSQL(sbDeleteStatement.toString(), sAary);
					bSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null && bIsNewDb) {
						try {
							db.close();
							db = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return bSuccess;
	}

	/**
	 * 更新，对外开放方法
	 * 
	 * @param o
	 *            对象
	 * @return 是否成功
	 */
	public boolean update(T o) {
		boolean bSuccess = false;
		if (this.dbHelper == null || o == null) {
			return bSuccess;
		}

		// The object goes to the subclass's update(o, db), and the database is closed once it
		// returns.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db != null) {
			bSuccess = update(o, db);
			try {
				if (db != null) {
					db.close();
					db = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	public abstract boolean update(T o, SQLiteDatabase db);

	/**
	 * 更新
	 * 
	 * @param dbFields
	 *            数据列
	 * @param newVals
	 *            数据值
	 * @param whereClause
	 *            Where条件字符串
	 * @return 是否成功
	 */
	public boolean update(String[] dbFields, String[] newVals, String whereClause) {
		boolean bSuccess = false;
		// Column and value arrays must be non-null, non-empty and equal in length; otherwise false
		// is returned without opening a database.
		if (this.dbHelper == null || dbFields == null || newVals == null
				|| dbFields.length <= 0 || newVals.length <= 0
				|| dbFields.length != newVals.length) {
			return bSuccess;
		}

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db != null) {
			bSuccess = update(dbFields, newVals, whereClause, db);
			try {
				if (db != null) {
					db.close();
					db = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * 更新
	 * 
	 * @param dbFields
	 *            数据列
	 * @param newVals
	 *            数据值
	 * @param whereClause
	 *            Where条件字符串
	 * @param db
	 *            数据库对象
	 * @return 是否成功
	 */
	public boolean update(String[] dbFields, String[] newVals,
			String whereClause, SQLiteDatabase db) {
		// This overload neither opens nor closes db; the caller owns it.
		boolean bSuccess = false;
		if (db != null && newVals != null && dbFields != null
				&& dbFields.length > 0 && newVals.length > 0
				&& dbFields.length == newVals.length
				&& !TextUtils.isEmpty(getTableName())) {

			StringBuilder sbUpdateStatement = new StringBuilder();
			if (dbFields.length == newVals.length) {
				sbUpdateStatement.append("update ");
				sbUpdateStatement.append(getTableName());
				sbUpdateStatement.append(" ");
				sbUpdateStatement.append(" set ");
				for (int i = 0; i < dbFields.length - 1; i++) {
					sbUpdateStatement.append(dbFields[i]);
					sbUpdateStatement.append("=?,");
				}
				sbUpdateStatement.append(dbFields[dbFields.length - 1]);
				sbUpdateStatement.append("=? ");

				// whereClause is appended verbatim; with an empty clause every row in the table is
				// updated.
				if (!TextUtils.isEmpty(whereClause)) {
					sbUpdateStatement.append(" where ");
					sbUpdateStatement.append(whereClause);
				}
			}

			try {
				// Only newVals are bound, so whereClause must carry its values inline; for fields
				// {"name", "age"} the statement reads "update T  set name=?,age=?  where ..." with
				// two bind arguments.
				db.execSQL(sbUpdateStatement.toString(), newVals);
				bSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * 用主键查询，返回对应对象T实例
	 * 
	 * @param id
	 *            主键
	 * @return 对象实体T
	 */
	public T getByKey(String id) {
		T tRes = null;

		// Returns null without touching the database when the helper, id, key name or select
		// statement is missing.
		if (this.dbHelper == null || TextUtils.isEmpty(id)
				|| TextUtils.isEmpty(getPrimaryKey())
				|| TextUtils.isEmpty(getSelectStatement())) {
			return tRes;
		}

		// 获得指定ID记录
		StringBuilder sbSelectStatement = new StringBuilder();
		sbSelectStatement.append(getSelectStatement());
		sbSelectStatement.append(" where ");
		sbSelectStatement.append(getPrimaryKey());
		sbSelectStatement.append("=? ");
		// The id is trimmed before binding, so surrounding spaces never affect the match.
		String[] sAary = { id.trim() };

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		if (db != null && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sbSelectStatement.toString(), sAary);
				// Only the first matching row is mapped; other rows are ignored.
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToFirst()) {
					tRes = getInstanceFromCursor(cursor);
				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					try {
						cursor.close();
						cursor = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (db != null) {
					try {
						db.close();
						db = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return tRes;
	}

	/**
	 * 返回表中全部记录，对外开放接口
	 * 
	 * @return 泛型列表List
	 */
	public List<T> getAll() {
		// null rather than an empty list means no rows, a missing select statement or a failed
		// query.
		List<T> listT = null;

		if (this.dbHelper == null
				|| TextUtils.isEmpty(getSelectStatement())) {
			return listT;
		}

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		if (db != null && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(getSelectStatement(), null);
				// An empty result leaves listT null, so callers must check for null, not
				// emptiness.
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						listT = new ArrayList<T>();
						while (!cursor.isAfterLast()) {
							T t = getInstanceFromCursor(cursor);
							// Rows that the subclass maps to null are skipped, so the list can be
							// shorter than the row count.
							if (t != null) {
								listT.add(t);
							}
							cursor.moveToNext(); // 移到下一行数据
						}
				}
			} catch (Exception e) {

				e.printStackTrace();
				// Any rows collected before the error are discarded so that a partial list is
				// never returned.
				listT = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					try {
						cursor.close();
						cursor = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (db != null) {
					try {
						db.close();
						db = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return listT;
	}

}
